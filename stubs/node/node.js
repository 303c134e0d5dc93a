// Stand-in for the blockchain node that the 001_cn SDK (cn.dralatia.sdk) talks to. The real node is
// a whole host program that is not rebuilt here; this one speaks its JSON-RPC protocol (HTTP POST,
// batches answered in order, websocket subscriptions) and does the node's work in memory from what
// it receives: it checks transaction signatures, compiles Solidity with solc, runs EVM contracts
// with @ethereumjs/evm, writes one block per accepted transaction, keeps receipts, contracts,
// balances, nodes, snapshots, message queues and radar registrations, issues TCerts and checks the
// signature headers of certificate mode.
//
// Start (after `npm ci` in this folder):
//   node stubs/node/node.js --rpc <port> --ws <port> [--tls <caPem> <certPem> <keyPem>] [--tcert]
// It listens on 127.0.0.1 only, prints `listening <rpcPort> <wsPort>` when ready and runs until
// killed. With --tls both ports serve TLS with that certificate and ask for a client certificate
// signed by the CA. With --tcert every request and websocket handshake must carry the headers of
// certificate mode; without it, requests with none of them pass unchecked.
//
// What a reader must know:
// - Every account not seen yet holds a balance of 10^9 (INITIAL_BALANCE).
// - The node list has this node first and three peers at 127.0.0.1 on the next three rpc ports
//   (node 4 a non-validating peer); nothing listens there, they exist only as list entries.
// - The first receipt query of each sent transaction answers -32001 (still being processed), so
//   clients always poll; a send whose hash was seen before answers -32007.
// - Each namespace is a separate chain, all in memory and lost when the process ends.
// - JVM contracts are stored and answered with an empty ret: no JVM contract runtime runs here.
import 'reflect-metadata';
import crypto from 'node:crypto';
import fs from 'node:fs';
import http from 'node:http';
import https from 'node:https';
import { WebSocketServer } from 'ws';
import smCrypto from 'sm-crypto';
import * as x509 from '@peculiar/x509';
import { createEVM } from '@ethereumjs/evm';
import { createAddressFromString } from '@ethereumjs/util';
import { secp256k1 } from '@noble/curves/secp256k1.js';
import { keccak_256 } from '@noble/hashes/sha3.js';

const args = process.argv.slice(2);
const argAt = (name, n = 1) => { const i = args.indexOf(name); return i < 0 ? null : args.slice(i + 1, i + 1 + n); };
const rpcPort = Number((argAt('--rpc') || [8081])[0]);
const wsPort = Number((argAt('--ws') || [10001])[0]);
const tls = argAt('--tls', 3);
const tcertRequired = args.includes('--tcert');

// Every account that has not been seen yet holds this genesis allocation.
const INITIAL_BALANCE = 1000000000n;
const ZERO_ADDRESS = '0x' + '0'.repeat(40);
const SM2_CURVE_OID = '06082a811ccf5501822d'; // 1.2.156.10197.1.301

class RpcError extends Error {
  constructor(code, message) { super(message); this.code = code; }
}

// ---------- encodings ----------

// Java longs (nanosecond timestamps, nonces) do not fit a JS number: integers of 16 or more digits
// are parsed as BigInt and written back as plain numbers.
function parseJson(text) {
  let out = '';
  for (let i = 0; i < text.length; i++) {
    const c = text[i];
    if (c === '"') {
      let j = i + 1;
      while (j < text.length && text[j] !== '"') j += text[j] === '\\' ? 2 : 1;
      out += text.slice(i, j + 1);
      i = j;
    } else if (c === '-' || (c >= '0' && c <= '9')) {
      let j = i + 1;
      while (j < text.length && /[0-9.eE+-]/.test(text[j])) j++;
      const num = text.slice(i, j);
      out += /^-?\d{16,}$/.test(num) ? `"\\u0000${num}"` : num;
      i = j - 1;
    } else {
      out += c;
    }
  }
  return JSON.parse(out, (k, v) => (typeof v === 'string' && v[0] === '\u0000' ? BigInt(v.slice(1)) : v));
}

function toJson(value) {
  return JSON.stringify(value, (k, v) => (typeof v === 'bigint' ? `\u0000${v}` : v)).replace(/"\\u0000(-?\d+)"/g, '$1');
}

const strip0x = (s) => (String(s).startsWith('0x') || String(s).startsWith('0X') ? String(s).slice(2) : String(s));
const hex = (n) => '0x' + BigInt(n).toString(16);
const keccak = (data) => Buffer.from(keccak_256(typeof data === 'string' ? Buffer.from(data, 'utf8') : data));
const keccakHex = (data) => '0x' + keccak(data).toString('hex');
const transportEncode = (s) => Buffer.from(s, 'utf8').toString('hex');
const transportDecode = (s) => Buffer.from(s, 'hex').toString('utf8');
const addr = (a) => '0x' + strip0x(a || '').toLowerCase();
const isZeroAddress = (a) => /^0*$/.test(strip0x(a || ''));
const nowNs = () => BigInt(Date.now()) * 1000000n + process.hrtime.bigint() % 1000000n;
const addressOfPublicKey = (pub65) => '0x' + keccak(pub65.subarray(1)).subarray(12).toString('hex');

function parseNumber(value, chain) {
  if (value === undefined || value === null || value === '' || value === 'latest') return chain.height();
  if (typeof value === 'number' || typeof value === 'bigint') return Number(value);
  const s = String(value);
  const n = /^0x/i.test(s) ? parseInt(s, 16) : Number(s);
  if (!Number.isInteger(n) || n < 0) throw new RpcError(-32602, `invalid block number ${s}`);
  return n;
}

// ---------- transactions and signatures ----------

const dec = (v) => (v === undefined || v === null ? '0' : String(v));

// The need-hash text the SDK's Transaction signs; its Keccak-256 is both the sign hash and the
// transaction hash.
function needHashText(tx) {
  return `from=${tx.from}&to=${tx.to}&value=${dec(tx.value)}&payload=${tx.payload ?? ''}&timestamp=${dec(tx.timestamp)}` +
    `&nonce=${dec(tx.nonce)}&opcode=${dec(tx.opcode)}&extra=${tx.extra ?? ''}&vmtype=${tx.type || 'EVM'}`;
}

// The address of the secp256k1 key that made an EC signature "00" + r + s + v over the
// Keccak-256 of the text.
function ecSigner(signature, text) {
  const sig = strip0x(signature || '').toLowerCase();
  let v = parseInt(sig.slice(130, 132), 16);
  if (v >= 27) v -= 27;
  try {
    const recovered = secp256k1.recoverPublicKey(Buffer.from('0' + v + sig.slice(2, 130), 'hex'), keccak(text), { prehash: false });
    return addressOfPublicKey(Buffer.from(secp256k1.Point.fromBytes(recovered).toBytes(false)));
  } catch (e) {
    throw new RpcError(-32003, 'invalid signature: ' + e.message);
  }
}

// The address of the key in an SM2 signature "01" + public key + DER SM2 signature over the text
// itself, once the signature verifies.
function sm2Signer(signature, text) {
  const sig = strip0x(signature || '').toLowerCase();
  const pub = sig.slice(2, 132);
  if (!sig.startsWith('01') || sig.length <= 132 ||
    !smCrypto.sm2.doVerifySignature(text, sig.slice(132), pub, { der: true, hash: true })) {
    throw new RpcError(-32003, 'invalid signature: SM2 signature does not verify');
  }
  return addressOfPublicKey(Buffer.from(pub, 'hex'));
}

// The signer of an EC ("00" + r + s + v) or SM2 ("01" + ...) signature must own `from`.
function checkSignature(tx, text) {
  const sig = strip0x(tx.signature || '').toLowerCase();
  let signer;
  if (sig.startsWith('00') && sig.length === 132) {
    signer = ecSigner(sig, text);
  } else if (sig.startsWith('01')) {
    signer = sm2Signer(sig, text);
  } else {
    throw new RpcError(-32003, 'invalid signature: unknown signature format');
  }
  if (signer !== addr(tx.from)) throw new RpcError(-32003, `invalid signature: signer ${signer} is not from ${tx.from}`);
}

// A private transaction also carries publicSignature: the sender's EC signature over the public
// form of the same transaction (empty payload; in extra the payload and every user value replaced
// by the 0x-hex Keccak-256 of its text, publicSignature empty). Returns the real payload.
// A non-string user value is hashed over JSON.stringify of what arrives; the sender hashed its
// Gson text, which differs for a whole double (2.0 arrives as 2), so such a value is refused.
function checkPrivateTransaction(tx) {
  let extra;
  try {
    extra = JSON.parse(tx.extra);
  } catch (e) {
    extra = null;
  }
  const data = extra?.__privateData__;
  if (!data || typeof data.payload !== 'string') throw new RpcError(-32602, 'private transaction without __privateData__ in extra');
  const publicExtra = {};
  for (const [key, value] of Object.entries(extra)) {
    if (key === '__version__') {
      publicExtra[key] = value;
    } else if (key === '__privateData__') {
      publicExtra[key] = Object.fromEntries(Object.entries(value).map(([k, v]) =>
        [k, k === 'payload' ? keccakHex(v) : k === 'publicSignature' ? '' : v]));
    } else {
      publicExtra[key] = keccakHex(typeof value === 'string' ? value : JSON.stringify(value));
    }
  }
  const text = needHashText({ ...tx, payload: '', extra: JSON.stringify(publicExtra) });
  if (ecSigner(data.publicSignature, text) !== addr(tx.from)) {
    throw new RpcError(-32003, 'invalid publicSignature: it is not the signature of from over the public transaction');
  }
  return data.payload;
}

// ---------- chain state, one per namespace ----------

class Chain {
  constructor(namespace) {
    this.namespace = namespace;
    const writeTime = nowNs();
    const merkleRoot = keccakHex('');
    this.blocks = [{ number: 0, hash: keccakHex(`0:${ZERO_ADDRESS}:${merkleRoot}:${writeTime}`), parentHash: '0x' + '0'.repeat(64),
      writeTime, avgTime: 0, merkleRoot, txs: [] }];
    this.txs = new Map();        // hash -> record {tx, hash, private, blockNumber, index, executeTime}
    this.receipts = new Map();   // hash -> receipt object or {error}
    this.pending = new Set();    // hashes whose first receipt query still answers -32001
    this.discarded = [];         // records of refused transactions, with invalidMsg
    this.contracts = new Map();  // address -> {address, vmType, code, creator, createTime, status}
    this.balances = new Map();
    this.snapshots = new Map();  // id -> {filterId, height, hash, date, done, archived}
    this.queues = new Map();     // queueName -> registration
    this.exchanger = `${namespace}_exchanger`;
    this.exchangerExists = true;
    this.brokerURL = '';
    this.radar = new Map();      // address -> [{source, contracts}]
    this.subscriptions = new Map(); // id -> {event, filter, socket}
  }

  async evm() {
    if (!this.evmInstance) this.evmInstance = await createEVM();
    return this.evmInstance;
  }

  height() { return this.blocks.length - 1; }

  block(number) {
    const b = this.blocks[number];
    if (!b) throw new RpcError(-32001, `block ${number} not found`);
    return b;
  }

  blockByHash(hash) {
    const b = this.blocks.find((x) => x.hash === String(hash).toLowerCase());
    if (!b) throw new RpcError(-32001, `block ${hash} not found`);
    return b;
  }

  balance(address) { return this.balances.get(addr(address)) ?? INITIAL_BALANCE; }

  contract(address) {
    const c = this.contracts.get(addr(address));
    if (!c) throw new RpcError(-32001, `contract ${address} does not exist`);
    return c;
  }

  addBlock(record) {
    const parent = this.blocks[this.blocks.length - 1];
    const number = parent.number + 1;
    const writeTime = nowNs();
    const merkleRoot = keccakHex(Buffer.from(strip0x(record.hash), 'hex'));
    const block = { number, hash: keccakHex(`${number}:${parent.hash}:${merkleRoot}:${writeTime}`), parentHash: parent.hash,
      writeTime, avgTime: record.executeTime, merkleRoot, txs: [record.hash] };
    this.blocks.push(block);
    record.blockNumber = number;
    record.index = 0;
    for (const s of this.snapshots.values()) if (!s.done && s.height <= number) this.finishSnapshot(s);
    return block;
  }

  // The Keccak-256 of the block hashes from genesis up to height.
  stateHash(height) { return keccakHex(this.blocks.slice(0, height + 1).map((b) => b.hash).join('')); }

  finishSnapshot(s) {
    s.hash = this.stateHash(s.height);
    s.done = true;
  }
}

const chains = new Map();
function chainOf(namespace) {
  const ns = namespace || 'global';
  if (!chains.has(ns)) chains.set(ns, new Chain(ns));
  return chains.get(ns);
}

function blockJson(b, plain, chain, withVersion) {
  const json = { number: hex(b.number), hash: b.hash, parentHash: b.parentHash, writeTime: b.writeTime, avgTime: hex(b.avgTime),
    txcounts: hex(b.txs.length), merkleRoot: b.merkleRoot };
  if (withVersion) json.version = '1.0';
  if (!plain) json.transactions = b.txs.map((h) => txJson(chain.txs.get(h), chain, false));
  return json;
}

function txJson(r, chain, showPrivate) {
  const block = r.blockNumber === undefined ? null : chain.blocks[r.blockNumber];
  const json = { version: '1.0', hash: r.hash, from: r.tx.from, to: r.tx.to, amount: r.tx.value ?? 0, timestamp: r.tx.timestamp,
    nonce: r.tx.nonce, extra: r.tx.extra ?? '', payload: r.tx.payload ?? '', signature: r.tx.signature, opcode: r.tx.opcode ?? 0,
    vmType: r.tx.type || 'EVM', executeTime: hex(r.executeTime || 0), invalid: !!r.invalidMsg, invalidMsg: r.invalidMsg || '' };
  if (block) Object.assign(json, { blockNumber: hex(block.number), blockHash: block.hash, txIndex: hex(r.index) });
  if (r.private && !showPrivate) {
    // The public view of a private transaction shows only the hash of its private payload.
    const extra = JSON.parse(r.tx.extra);
    extra.__privateData__.payload = keccakHex(extra.__privateData__.payload);
    json.extra = JSON.stringify(extra);
  }
  return json;
}

// ---------- execution ----------

function revertReason(execResult) {
  const out = Buffer.from(execResult.returnValue || []);
  if (out.length > 68 && out.subarray(0, 4).toString('hex') === '08c379a0') {
    const len = Number(BigInt('0x' + out.subarray(36, 68).toString('hex')));
    return 'execution reverted: ' + out.subarray(68, 68 + len).toString('utf8');
  }
  return 'execution failed: ' + (execResult.exceptionError?.error || 'reverted');
}

function logsJson(logs, blockNumber, txHash) {
  return (logs || []).map((l, i) => ({ address: '0x' + Buffer.from(l[0]).toString('hex'),
    topics: l[1].map((t) => '0x' + Buffer.from(t).toString('hex')), data: '0x' + Buffer.from(l[2]).toString('hex'),
    blockNumber, txHash, txIndex: 0, index: i }));
}

// Runs a transaction against the chain. Returns {receipt, apply}: apply() records what it changed
// outside the EVM; simulated runs skip it and roll the EVM back.
async function execute(chain, tx, payload, hash, simulate) {
  const evm = await chain.evm();
  const sm = evm.stateManager;
  const from = addr(tx.from);
  const to = addr(tx.to);
  const vmType = tx.type || 'EVM';
  const opcode = Number(tx.opcode || 0);
  const blockNumber = chain.height() + 1;
  const receipt = { version: '1.0', txHash: hash, vmType, contractAddress: ZERO_ADDRESS, ret: '0x0', log: [] };
  let apply = () => {};
  await sm.checkpoint();
  try {
    if (opcode !== 0) {
      // A missing contract fails the transaction (-32002): on a send, -32001 would make the
      // client resend it.
      const c = chain.contracts.get(to);
      if (!c) throw new RpcError(-32002, `contract ${to} does not exist`);
      if (c.creator !== from) throw new RpcError(-32002, `only the creator ${c.creator} may maintain contract ${to}`);
      receipt.contractAddress = to;
      if (opcode === 1) {
        if (c.status === 'frozen') throw new RpcError(-32002, `contract ${to} is frozen`);
        let code = strip0x(payload);
        if (vmType === 'EVM') {
          await sm.checkpoint();
          const r = await evm.runCall({ caller: createAddressFromString(from), data: Buffer.from(code, 'hex'), gasLimit: 100000000n });
          await sm.revert();
          if (r.execResult.exceptionError) throw new RpcError(-32002, revertReason(r.execResult));
          code = Buffer.from(r.execResult.returnValue).toString('hex');
          await sm.putCode(createAddressFromString(to), Buffer.from(code, 'hex'));
        }
        apply = () => { c.code = code; };
      } else if (opcode === 2) {
        if (c.status === 'frozen') throw new RpcError(-32002, `contract ${to} is already frozen`);
        apply = () => { c.status = 'frozen'; };
      } else if (opcode === 3) {
        if (c.status !== 'frozen') throw new RpcError(-32002, `contract ${to} is not frozen`);
        apply = () => { c.status = 'normal'; };
      } else {
        throw new RpcError(-32602, `unknown opcode ${opcode}`);
      }
    } else if (isZeroAddress(to)) {
      let address;
      let code = strip0x(payload);
      if (vmType === 'EVM') {
        // runCall raises the caller's nonce itself, so each deploy gets a new address.
        const r = await evm.runCall({ caller: createAddressFromString(from), data: Buffer.from(code, 'hex'), gasLimit: 100000000n });
        if (r.execResult.exceptionError) throw new RpcError(-32002, revertReason(r.execResult));
        address = r.createdAddress.toString();
        code = Buffer.from(r.execResult.returnValue).toString('hex');
        receipt.ret = '0x' + code;
        receipt.log = logsJson(r.execResult.logs, blockNumber, hash);
      } else {
        address = '0x' + keccak(hash).subarray(12).toString('hex');
        receipt.ret = '0x';
      }
      receipt.contractAddress = address;
      apply = () => {
        chain.contracts.set(address, { address, vmType, code, creator: from, createTime: Date.now(), status: 'normal' });
      };
    } else if (chain.contracts.has(to) && strip0x(payload) !== '') {
      const c = chain.contracts.get(to);
      if (c.status === 'frozen') throw new RpcError(-32002, `contract ${to} is frozen`);
      receipt.contractAddress = to;
      if (c.vmType === 'EVM') {
        const r = await evm.runCall({ caller: createAddressFromString(from), to: createAddressFromString(to),
          data: Buffer.from(strip0x(payload), 'hex'), gasLimit: 100000000n });
        if (r.execResult.exceptionError) throw new RpcError(-32002, revertReason(r.execResult));
        const ret = Buffer.from(r.execResult.returnValue).toString('hex');
        receipt.ret = ret === '' ? '0x0' : '0x' + ret;
        receipt.log = logsJson(r.execResult.logs, blockNumber, hash);
      } else {
        receipt.ret = '0x';
      }
    } else {
      const value = BigInt(tx.value ?? 0);
      if (value < 0n) throw new RpcError(-32602, 'negative transfer amount');
      if (chain.balance(from) < value) throw new RpcError(-32002, `insufficient balance of ${from}`);
      apply = () => {
        chain.balances.set(from, chain.balance(from) - value);
        chain.balances.set(to, chain.balance(to) + value);
      };
    }
    if (simulate) await sm.revert(); else await sm.commit();
    return { receipt, apply };
  } catch (e) {
    await sm.revert();
    throw e;
  }
}

async function send(chain, method, params) {
  const tx = params[0];
  if (!tx || typeof tx !== 'object') throw new RpcError(-32602, 'a signed transaction object is expected');
  const text = needHashText(tx);
  const hash = keccakHex(text);
  checkSignature(tx, text);
  const isPrivate = method.includes('Private');
  const payload = isPrivate ? checkPrivateTransaction(tx) : tx.payload ?? '';
  if (tx.simulate) return (await execute(chain, tx, payload, hash, true)).receipt;
  if (chain.receipts.has(hash)) throw new RpcError(-32007, `duplicate transaction ${hash}`);
  const record = { tx, hash, private: isPrivate };
  const started = process.hrtime.bigint();
  try {
    const { receipt, apply } = await execute(chain, tx, payload, hash, false);
    apply();
    record.executeTime = Number((process.hrtime.bigint() - started) / 1000000n);
    chain.txs.set(hash, record);
    const block = chain.addBlock(record);
    chain.receipts.set(hash, receipt);
    publishBlock(chain, block, receipt);
  } catch (e) {
    if (!(e instanceof RpcError) || e.code !== -32002) throw e;
    record.invalidMsg = e.message;
    record.discardTime = nowNs();
    chain.discarded.push(record);
    chain.receipts.set(hash, { error: e.message });
  }
  chain.pending.add(hash);
  return hash;
}

function receiptOf(chain, hash, countPoll) {
  const h = String(hash).toLowerCase();
  const r = chain.receipts.get(h);
  if (!r) throw new RpcError(-32001, `receipt of ${hash} not found`);
  if (countPoll && chain.pending.delete(h)) throw new RpcError(-32001, `transaction ${hash} is being processed`);
  if (r.error) throw new RpcError(-32002, r.error);
  return r;
}

function txRecord(chain, hash) {
  const h = String(hash).toLowerCase();
  const r = chain.txs.get(h) || chain.discarded.find((d) => d.hash === h);
  if (!r) throw new RpcError(-32001, `transaction ${hash} not found`);
  return r;
}

// ---------- contracts ----------

// solc is loaded on the first compile: it takes a while and most runs never compile.
let solc = null;
async function compile(source) {
  if (!solc) solc = (await import('solc')).default;
  const input = { language: 'Solidity', sources: { 'contract.sol': { content: source } },
    settings: { outputSelection: { '*': { '*': ['abi', 'evm.bytecode.object'] } } } };
  const output = JSON.parse(solc.compile(JSON.stringify(input)));
  const errors = (output.errors || []).filter((e) => e.severity === 'error');
  if (errors.length) throw new RpcError(-32602, 'compile failed: ' + errors.map((e) => e.formattedMessage).join(' '));
  const result = { abi: [], bin: [], types: [] };
  for (const file of Object.values(output.contracts || {})) {
    for (const [name, c] of Object.entries(file)) {
      result.abi.push(JSON.stringify(c.abi));
      result.bin.push('0x' + c.evm.bytecode.object);
      result.types.push(name);
    }
  }
  return result;
}

// ---------- homomorphic arithmetic with the node's own key pair ----------

function modPow(base, exp, mod) {
  let result = 1n;
  base %= mod;
  while (exp > 0n) {
    if (exp & 1n) result = (result * base) % mod;
    base = (base * base) % mod;
    exp >>= 1n;
  }
  return result;
}
const gcd = (a, b) => { while (b) [a, b] = [b, a % b]; return a; };

let hmKey = null;
function hmKeyPair() {
  if (hmKey) return hmKey;
  const p = crypto.generatePrimeSync(1024, { bigint: true });
  const q = crypto.generatePrimeSync(1024, { bigint: true });
  const n = p * q;
  const nsquare = n * n;
  const lambda = ((p - 1n) * (q - 1n)) / gcd(p - 1n, q - 1n);
  let g;
  do g = crypto.generatePrimeSync(256, { bigint: true });
  while (gcd((modPow(g, lambda, nsquare) - 1n) / n, n) !== 1n);
  hmKey = { n, g, nsquare };
  return hmKey;
}
const hmEncrypt = (m, k) => modPow(k.g, BigInt(m), k.nsquare);
const hmValue = (s) => (s === undefined || s === null || s === '' ? 1n : BigInt(s));

// ---------- certificates ----------

x509.cryptoProvider.set(crypto.webcrypto);
const nodeSigningAlg = { name: 'ECDSA', namedCurve: 'P-256', hash: 'SHA-256' };
let nodeCertKeys = null;
let tcertSerial = 1;

async function issueTCert(publicKeyPem) {
  if (!nodeCertKeys) nodeCertKeys = await crypto.webcrypto.subtle.generateKey(nodeSigningAlg, false, ['sign', 'verify']);
  const cert = await x509.X509CertificateGenerator.create({ serialNumber: (tcertSerial++).toString(16).padStart(2, '0'),
    subject: 'CN=tcert', issuer: `CN=node1 ${rpcPort}`, notBefore: new Date(Date.now() - 60000),
    notAfter: new Date(Date.now() + 365 * 86400000), signingAlgorithm: nodeSigningAlg,
    publicKey: new x509.PublicKey(publicKeyPem), signingKey: nodeCertKeys.privateKey });
  return cert.toString('pem');
}

// Checks the tcert/signature/msg headers of certificate mode: the signature must verify over the
// signed text with the public key of the certificate sent (SM2 with SM3 for SM2 keys, else
// SHA256withECDSA).
function checkCertHeaders(headers, signedText) {
  const { tcert, signature } = headers;
  if (tcert === undefined && signature === undefined && headers.msg === undefined) {
    if (tcertRequired) throw new RpcError(-32003, 'certificate mode needs the tcert, signature and msg headers');
    return;
  }
  if (!tcert || !signature) throw new RpcError(-32003, 'certificate mode needs both tcert and signature headers');
  let spki;
  try {
    spki = Buffer.from(new x509.X509Certificate(transportDecode(tcert)).publicKey.rawData);
  } catch (e) {
    throw new RpcError(-32003, 'tcert is not a certificate: ' + e.message);
  }
  let ok = false;
  try {
    if (spki.toString('hex').includes(SM2_CURVE_OID)) {
      ok = smCrypto.sm2.doVerifySignature(signedText, signature, spki.subarray(spki.length - 65).toString('hex'), { der: true, hash: true });
    } else {
      ok = crypto.verify('sha256', Buffer.from(signedText, 'utf8'), { key: spki, format: 'der', type: 'spki' }, Buffer.from(signature, 'hex'));
    }
  } catch (e) {
    ok = false;
  }
  if (!ok) throw new RpcError(-32003, 'signature header does not verify with the key of the tcert');
}

// ---------- nodes ----------

const nodes = [1, 2, 3, 4].map((id) => ({ id, ip: '127.0.0.1', port: rpcPort + id - 1, hostname: `node${id}`,
  type: id === 4 ? 'NVP' : 'VP', status: 0, isPrimary: id === 1, delay: '0', hash: keccakHex(`node${id}:${rpcPort}`).slice(2) }));

function changeNode(method, params, namespace) {
  const hash = String(params[0]?.nodehash || '').toLowerCase();
  const node = nodes.find((n) => n.hash === strip0x(hash));
  if (!node) throw new RpcError(-32004, `node ${hash} not found`);
  if (node.id === 1) throw new RpcError(-32602, 'a node cannot remove itself');
  const kind = { node_delNode: null, node_disconnectVP: 'VP', node_deleteVP: 'VP', node_deleteNVP: 'NVP' }[method];
  if (kind && node.type !== kind) throw new RpcError(-32602, `node ${hash} is not a ${kind}`);
  if (method === 'node_disconnectVP') {
    if (node.status !== 0) throw new RpcError(-32602, `node ${hash} is already disconnected`);
    node.status = 1;
  } else {
    nodes.splice(nodes.indexOf(node), 1);
  }
  publishStatus(chainOf(namespace), { module: 'p2p', subtype: method.slice(5), error_code: '0', message:
    `${method.slice(5)} ${node.hostname} (${node.hash})`, date: new Date().toISOString() });
  return true;
}

// ---------- message queues ----------

const joinStrs = (list) => (list || []).join('.');
function joinTopics(list) {
  let result = '';
  for (const strs of list || []) {
    for (const s of strs) result += s + ',';
    if (result.length !== 0) result = result.slice(0, -1) + '.';
  }
  return result.length !== 0 ? result.slice(0, -1) : result;
}

function mqRegister(chain, meta) {
  if (!meta || !meta.queueName) throw new RpcError(-32602, 'queueName is required');
  let from = String(meta.from || '').toLowerCase();
  if (from.includes('0x')) from = from.slice(2);
  const text = `qname=${meta.queueName}:routingKeys=${joinStrs(meta.routingKeys)}:from=${from}:isVerbose=${meta.isVerbose}` +
    `:fromBlock=${meta.fromBlock}:toBlock=${meta.toBlock}:addresses=${joinStrs(meta.addresses)}:topics=${joinTopics(meta.topics)}`;
  sm2Signer(meta.signature, text);
  if (chain.queues.has(meta.queueName)) throw new RpcError(-32602, `queue ${meta.queueName} already exists`);
  chain.exchangerExists = true;
  chain.queues.set(meta.queueName, { ...meta, from: addr(from), exchanger: chain.exchanger });
  return { queueName: meta.queueName, exchangerName: chain.exchanger };
}

function mqUnregister(chain, [qname, exchName, from, signature]) {
  sm2Signer(signature, `${qname}:${exchName}`.replace(/^0x/, ''));
  const q = chain.queues.get(qname);
  if (!q) throw new RpcError(-32001, `queue ${qname} not found`);
  if (q.exchanger !== exchName) throw new RpcError(-32602, `queue ${qname} is not bound to ${exchName}`);
  if (q.from !== addr(from)) throw new RpcError(-32003, `queue ${qname} was registered by ${q.from}`);
  chain.queues.delete(qname);
  return true;
}

// ---------- snapshots and archives ----------

function snapshotOf(chain, id) {
  const s = chain.snapshots.get(String(id));
  if (!s) throw new RpcError(-32001, `snapshot ${id} not found`);
  return s;
}
const manifest = (s) => ({ filterId: s.filterId, height: hex(s.height), hash: s.hash || '', date: s.date, status: s.done ? 'done' : 'pending', archived: s.archived });

function makeSnapshot(chain, height) {
  const h = parseNumber(height, chain);
  const filterId = keccakHex(`${chain.namespace}:${h}:${nowNs()}`).slice(0, 34);
  const s = { filterId, height: h, date: new Date().toISOString(), done: false, archived: false };
  chain.snapshots.set(filterId, s);
  if (h <= chain.height()) chain.finishSnapshot(s);
  return filterId;
}

// ---------- subscriptions ----------

function subscribe(chain, params, socket) {
  if (!socket) throw new RpcError(-32601, 'subscriptions are made over the websocket');
  const [event, filter] = params;
  if (!['block', 'logs', 'systemStatus'].includes(event)) throw new RpcError(-32602, `unknown event ${event}`);
  const id = '0x' + crypto.randomBytes(16).toString('hex');
  chain.subscriptions.set(id, { event, filter: filter && typeof filter === 'object' ? filter : {}, socket });
  socket.subscriptions.add([chain, id]);
  return id;
}

function push(chain, id, sub, data) {
  if (sub.socket.readyState === 1) {
    sub.socket.send(toJson({ jsonrpc: '2.0', namespace: chain.namespace, result: { event: sub.event, subscription: id, data } }));
  }
}

function logMatches(log, filter) {
  const from = filter.fromBlock && filter.fromBlock !== 'latest' ? parseNumber(filter.fromBlock, null) : 0;
  const to = filter.toBlock && filter.toBlock !== 'latest' ? parseNumber(filter.toBlock, null) : Infinity;
  if (log.blockNumber < from || log.blockNumber > to) return false;
  const addresses = (filter.addresses || []).map(addr);
  if (addresses.length && !addresses.includes(log.address)) return false;
  return (filter.topics || []).every((alternatives, i) => !alternatives || alternatives.length === 0 ||
    alternatives.map((t) => String(t).toLowerCase()).includes(log.topics[i]));
}

function publishBlock(chain, block, receipt) {
  for (const [id, sub] of chain.subscriptions) {
    if (sub.event === 'block') push(chain, id, sub, blockJson(block, false, chain, true));
    if (sub.event === 'logs') {
      const logs = receipt.log.filter((l) => logMatches(l, sub.filter));
      if (logs.length) push(chain, id, sub, logs);
    }
  }
}

function publishStatus(chain, status) {
  const pass = (list, value) => !list || list.length === 0 || list.includes(value);
  const block = (list, value) => list && list.includes(value);
  for (const [id, sub] of chain.subscriptions) {
    const f = sub.filter;
    if (sub.event === 'systemStatus' && pass(f.modules, status.module) && pass(f.subtypes, status.subtype) &&
      pass(f.error_codes, status.error_code) && !block(f.modules_exclude, status.module) &&
      !block(f.subtypes_exclude, status.subtype) && !block(f.error_codes_exclude, status.error_code)) {
      push(chain, id, sub, status);
    }
  }
}

// ---------- methods ----------

function pageTransactions(chain, p, next) {
  const min = parseNumber(p.minBlkNumber ?? 0, chain);
  const max = parseNumber(p.maxBlkNumber, chain);
  const start = [parseNumber(p.blkNumber, chain), Number(p.txIndex || 0)];
  const list = [];
  for (let n = min; n <= Math.min(max, chain.height()); n++) {
    chain.blocks[n].txs.forEach((h, i) => {
      const r = chain.txs.get(h);
      if (!p.address || addr(r.tx.to) === addr(p.address)) list.push([n, i, r]);
    });
  }
  const cmp = (e) => (e[0] - start[0]) || (e[1] - start[1]);
  let page = list.filter((e) => (next ? cmp(e) > 0 : cmp(e) < 0) || (p.containCurrent && cmp(e) === 0));
  if (!next) page.reverse();
  page = page.slice(Number(p.separated || 0), Number(p.separated || 0) + Number(p.pageSize || 10));
  if (!next) page.reverse();
  return page.map((e) => txJson(e[2], chain, false));
}

function blocksInRange(chain, from, to) {
  const a = parseNumber(from, chain);
  const b = Math.min(parseNumber(to, chain), chain.height());
  if (a > b) throw new RpcError(-32602, `invalid block range ${from}..${to}`);
  return chain.blocks.slice(a, b + 1);
}

function blocksByTime(chain, startTime, endTime) {
  const s = BigInt(startTime);
  const e = BigInt(endTime);
  return chain.blocks.filter((b) => b.writeTime >= s && b.writeTime <= e);
}

function txInBlock(chain, block, index) {
  const h = block.txs[parseNumber(index, chain)];
  if (!h) throw new RpcError(-32001, `no transaction ${index} in block ${block.number}`);
  return txJson(chain.txs.get(h), chain, false);
}

const txsOf = (chain, blocks) => blocks.flatMap((b) => b.txs.map((h) => chain.txs.get(h)));
const txTime = (chain, r) => chain.blocks[r.blockNumber].writeTime;

const methods = {
  tx_sendTransaction: (c, p, m) => send(c, m, p),
  tx_sendPrivateTransaction: (c, p, m) => send(c, m, p),
  contract_deployContract: (c, p, m) => send(c, m, p),
  contract_deployPrivateContract: (c, p, m) => send(c, m, p),
  contract_invokeContract: (c, p, m) => send(c, m, p),
  contract_invokePrivateContract: (c, p, m) => send(c, m, p),
  contract_maintainContract: (c, p, m) => send(c, m, p),
  contract_maintainPrivateContract: (c, p, m) => send(c, m, p),
  tx_getSignHash: (c, p) => keccakHex(needHashText(p[0])),
  tx_getTransactionReceipt: (c, p) => receiptOf(c, p[0], true),
  tx_getPrivateTransactionReceipt: (c, p) => receiptOf(c, p[0], true),
  tx_getBatchReceipt: (c, p) => (p[0]?.hashes || []).map((h) => {
    try { return receiptOf(c, h, false); } catch (e) { return { error: e.message, hash: h }; }
  }),
  tx_getTransactions: (c, p) => txsOf(c, blocksInRange(c, p[0]?.from, p[0]?.to)).map((r) => txJson(r, c, false)),
  tx_getDiscardTransactions: (c) => c.discarded.map((r) => txJson(r, c, false)),
  tx_getTransactionsCount: (c) => ({ count: hex(c.txs.size), timestamp: nowNs() }),
  tx_getTransactionByHash: (c, p) => txJson(txRecord(c, p[0]), c, false),
  tx_getPrivateTransactionByHash: (c, p) => {
    const r = txRecord(c, p[0]);
    if (!r.private) throw new RpcError(-32001, `private transaction ${p[0]} not found`);
    return txJson(r, c, true);
  },
  tx_getBatchTransactions: (c, p) => (p[0]?.hashes || []).map((h) => txJson(txRecord(c, h), c, false)),
  tx_getTransactionsCountByTime: (c, p) => hex(txsOf(c, blocksByTime(c, p[0].startTime, p[0].endTime)).length),
  tx_getTransactionsByTime: (c, p) => txsOf(c, blocksByTime(c, p[0].startTime, p[0].endTime)).map((r) => txJson(r, c, false)),
  tx_getDiscardTransactionsByTime: (c, p) => c.discarded.filter((r) => r.discardTime >= BigInt(p[0].startTime) &&
    r.discardTime <= BigInt(p[0].endTime)).map((r) => txJson(r, c, false)),
  tx_getTransactionByBlockHashAndIndex: (c, p) => txInBlock(c, c.blockByHash(p[0]), p[1]),
  tx_getTransactionByBlockNumberAndIndex: (c, p) => txInBlock(c, c.block(parseNumber(p[0], c)), p[1]),
  tx_getTxAvgTimeByBlockNumber: (c, p) => {
    const txs = txsOf(c, blocksInRange(c, p[0]?.from, p[0]?.to));
    return hex(txs.length ? Math.round(txs.reduce((s, r) => s + r.executeTime, 0) / txs.length) : 0);
  },
  tx_getBlockTransactionCountByHash: (c, p) => hex(c.blockByHash(p[0]).txs.length),
  tx_getBlockTransactionCountByNumber: (c, p) => hex(c.block(parseNumber(p[0], c)).txs.length),
  tx_getTransactionsCountByContractAddr: (c, p) => {
    const q = p[0] || {};
    const txs = txsOf(c, blocksInRange(c, q.from, q.to)).filter((r) => addr(r.tx.to) === addr(q.address) &&
      (!q.txExtra || (r.tx.extra ?? '') !== ''));
    return { count: hex(txs.length), lastIndex: hex(txs.length ? txs[txs.length - 1].index : 0),
      lastBlockNum: hex(txs.length ? txs[txs.length - 1].blockNumber : 0) };
  },
  tx_getTransactionsCountByMethodID: (c, p) => {
    const q = p[0] || {};
    const id = strip0x(q.methodID || '').toLowerCase();
    return hex(txsOf(c, blocksInRange(c, q.from, q.to)).filter((r) => addr(r.tx.to) === addr(q.address) &&
      strip0x(r.tx.payload || '').toLowerCase().startsWith(id)).length);
  },
  tx_getNextPageTransactions: (c, p) => pageTransactions(c, p[0] || {}, true),
  tx_getPrevPageTransactions: (c, p) => pageTransactions(c, p[0] || {}, false),

  contract_compileContract: (c, p) => compile(String(p[0] ?? '')),
  contract_getCode: (c, p) => '0x' + c.contract(p[0]).code,
  contract_getContractCountByAddr: (c, p) => hex([...c.contracts.values()].filter((x) => x.creator === addr(p[0])).length),
  contract_getStatus: (c, p) => c.contract(p[0]).status,
  contract_getCreator: (c, p) => c.contract(p[0]).creator,
  contract_getCreateTime: (c, p) => new Date(c.contract(p[0]).createTime).toISOString(),
  contract_getDeployedList: (c, p) => [...c.contracts.values()].filter((x) => x.creator === addr(p[0])).map((x) => x.address),
  contract_encryptoMessage: (c, p) => {
    const { balance, amount, invalidHmValue } = p[0] || {};
    if (!(Number.isInteger(balance) && Number.isInteger(amount) && amount >= 0 && balance >= amount)) {
      throw new RpcError(-32602, 'balance and amount must be integers with 0 <= amount <= balance');
    }
    const k = hmKeyPair();
    const invalid = hmValue(invalidHmValue);
    return { hmTransferAmount: hmEncrypt(amount, k).toString(), hmRemainAmount: (hmEncrypt(balance - amount, k) * invalid % k.nsquare).toString(),
      hmAllAmount: (hmEncrypt(balance, k) * invalid % k.nsquare).toString(), hmPublicKey: { n: k.n.toString(), g: k.g.toString() } };
  },
  contract_checkHmValue: (c, p) => {
    const { rawValue = [], encryValue = [], invalidHmValue } = p[0] || {};
    if (rawValue.length !== encryValue.length) throw new RpcError(-32602, 'rawValue and encryValue differ in length');
    const k = hmKeyPair();
    let invalid = hmValue(invalidHmValue);
    const checkResult = rawValue.map((m, i) => {
      const ok = hmEncrypt(m, k) === BigInt(encryValue[i]);
      if (!ok) invalid = (invalid * BigInt(encryValue[i])) % k.nsquare;
      return ok;
    });
    return { checkResult, invalidHmValue: invalid.toString() };
  },
  account_getBalance: (c, p) => hex(c.balance(p[0])),

  block_latestBlock: (c) => blockJson(c.block(c.height()), false, c, true),
  block_getBlockByHash: (c, p) => blockJson(c.blockByHash(p[0]), p[1] === true, c, true),
  block_getBlockByNumber: (c, p) => blockJson(c.block(parseNumber(p[0], c)), p[1] === true, c, true),
  block_getBlocks: (c, p) => blocksInRange(c, p[0]?.from, p[0]?.to).map((b) => blockJson(b, p[0]?.isPlain === true, c, false)),
  block_getBatchBlocksByHash: (c, p) => (p[0]?.hashes || []).map((h) => blockJson(c.blockByHash(h), p[0].isPlain === true, c, false)),
  block_getBatchBlocksByNumber: (c, p) => (p[0]?.numbers || []).map((n) => blockJson(c.block(parseNumber(n, c)), p[0].isPlain === true, c, false)),
  block_getAvgGenerateTimeByBlockNumber: (c, p) => {
    const blocks = blocksInRange(c, p[0]?.from, p[0]?.to);
    const span = blocks[blocks.length - 1].writeTime - blocks[0].writeTime;
    return hex(blocks.length > 1 ? span / BigInt(blocks.length - 1) / 1000000n : 0n);
  },
  block_getGenesisBlock: (c) => hex(c.blocks[0].number),
  block_getChainHeight: (c) => hex(c.height()),
  block_getBlocksByTime: (c, p) => {
    const blocks = blocksByTime(c, p[0].startTime, p[0].endTime);
    return { sumOfBlocks: hex(blocks.length), startBlock: hex(blocks.length ? blocks[0].number : 0),
      endBlock: hex(blocks.length ? blocks[blocks.length - 1].number : 0) };
  },
  block_queryTPS: (c, p) => {
    const start = BigInt(p[0].startTime);
    const end = BigInt(p[0].endTime);
    const blocks = blocksByTime(c, start, end);
    const seconds = Number(end - start) / 1e9;
    const txs = blocks.reduce((s, b) => s + b.txs.length, 0);
    const iso = (ns) => new Date(Number(ns / 1000000n)).toISOString();
    return `start time:${iso(start)};end time:${iso(end)};totalBlockNum:${blocks.length};` +
      `blocksPerSec:${seconds > 0 ? blocks.length / seconds : 0};tps:${seconds > 0 ? txs / seconds : 0}`;
  },

  node_getNodes: () => nodes.map(({ status, ip, port, id, isPrimary, delay, hostname, hash }) =>
    ({ status, ip, port, id, isPrimary, delay, hostname, hash })),
  node_getNodeHash: () => nodes[0].hash,
  node_delNode: (c, p, m) => changeNode(m, p, c.namespace),
  node_disconnectVP: (c, p, m) => changeNode(m, p, c.namespace),
  node_deleteNVP: (c, p, m) => changeNode(m, p, c.namespace),
  node_deleteVP: (c, p, m) => changeNode(m, p, c.namespace),

  sub_subscribe: (c, p, m, socket) => subscribe(c, p, socket),
  sub_unsubscribe: (c, p, m, socket) => {
    const sub = c.subscriptions.get(String(p[0]));
    if (!sub || sub.socket !== socket) throw new RpcError(-32001, `subscription ${p[0]} not found`);
    c.subscriptions.delete(String(p[0]));
    return true;
  },
  sub_getAllSubscription: (c) => [...c.subscriptions.keys()],

  archive_snapshot: (c, p) => makeSnapshot(c, p[0]),
  archive_querySnapshotExist: (c, p) => c.snapshots.has(String(p[0])) && c.snapshots.get(String(p[0])).done,
  archive_checkSnapshot: (c, p) => {
    const s = snapshotOf(c, p[0]);
    if (!s.done) throw new RpcError(-32001, `snapshot ${p[0]} is still pending`);
    return s.hash === c.stateHash(s.height);
  },
  archive_deleteSnapshot: (c, p) => { snapshotOf(c, p[0]); c.snapshots.delete(String(p[0])); return true; },
  archive_listSnapshot: (c) => [...c.snapshots.values()].filter((s) => s.done).map(manifest),
  archive_readSnapshot: (c, p) => manifest(snapshotOf(c, p[0])),
  archive_archive: (c, p) => {
    const s = snapshotOf(c, p[0]);
    if (!s.done) throw new RpcError(-32001, `snapshot ${p[0]} is still pending`);
    if (s.archived) throw new RpcError(-32602, `snapshot ${p[0]} is already archived`);
    s.archived = true;
    return true;
  },
  archive_restore: (c, p) => {
    const s = snapshotOf(c, p[0]);
    if (!s.archived) throw new RpcError(-32602, `snapshot ${p[0]} is not archived`);
    s.archived = false;
    return true;
  },
  archive_restoreAll: (c) => { for (const s of c.snapshots.values()) s.archived = false; return true; },
  archive_queryArchiveExist: (c, p) => c.snapshots.has(String(p[0])) && c.snapshots.get(String(p[0])).archived,
  archive_pending: (c) => [...c.snapshots.values()].filter((s) => !s.done).map(manifest),

  cert_getTCert: async (c, p) => {
    let pem;
    try {
      pem = await issueTCert(transportDecode(String(p[0]?.pubkey || '')));
    } catch (e) {
      throw new RpcError(-32602, 'cannot issue a tcert for that public key: ' + e.message);
    }
    return { tcert: transportEncode(pem) };
  },

  mq_register: (c, p) => mqRegister(c, p[0]),
  mq_unRegister: (c, p) => mqUnregister(c, p),
  mq_getAllQueueNames: (c) => [...c.queues.keys()],
  mq_getExchangerName: (c) => {
    if (!c.exchangerExists) throw new RpcError(-32001, 'no exchanger');
    return c.exchanger;
  },
  mq_informNormal: (c, p) => {
    if (!/^amqps?:\/\//.test(String(p[0] || ''))) throw new RpcError(-32602, `invalid broker url ${p[0]}`);
    c.brokerURL = p[0];
    return true;
  },
  mq_deleteExchanger: (c, p) => {
    if (!c.exchangerExists || p[0] !== c.exchanger) throw new RpcError(-32001, `exchanger ${p[0]} not found`);
    if (c.queues.size) throw new RpcError(-32602, `exchanger ${p[0]} still has ${c.queues.size} queue(s)`);
    c.exchangerExists = false;
    return true;
  },

  radar_registerContract: async (c, p) => {
    const { source, address } = p[0] || {};
    const contract = c.contracts.get(addr(address));
    // Not -32001: the client would resend the registration until it times out.
    if (!contract) throw new RpcError(-32602, `contract ${address} does not exist`);
    const compiled = await compile(String(source || ''));
    const hash = keccakHex(`radar:${contract.address}:${source}:${nowNs()}`);
    if (!c.radar.has(contract.address)) c.radar.set(contract.address, []);
    c.radar.get(contract.address).push({ source, contracts: compiled.types });
    c.receipts.set(hash, { version: '1.0', txHash: hash, vmType: contract.vmType, contractAddress: contract.address, ret: '0x0', log: [] });
    c.pending.add(hash);
    return hash;
  },
};

// Requests are handled one at a time so that the state changes in the order they arrive.
let queue = Promise.resolve();
function serially(fn) {
  const run = queue.then(fn);
  queue = run.catch(() => {});
  return run;
}

async function handle(request, socket) {
  const namespace = typeof request?.namespace === 'string' && request.namespace ? request.namespace : 'global';
  const id = request?.id ?? 1;
  try {
    if (!request || typeof request !== 'object' || typeof request.method !== 'string') throw new RpcError(-32600, 'invalid request');
    const method = methods[request.method];
    if (!method) throw new RpcError(-32601, `method ${request.method} not found`);
    const params = Array.isArray(request.params) ? request.params : [];
    const result = await method(chainOf(namespace), params, request.method, socket);
    return { jsonrpc: '2.0', namespace, id, code: 0, message: 'SUCCESS', result };
  } catch (e) {
    const code = e instanceof RpcError ? e.code : -32000;
    return { jsonrpc: '2.0', namespace, id, code, message: e.message };
  }
}

async function handleText(text, headers, socket) {
  let body;
  try {
    body = parseJson(text);
  } catch (e) {
    return { jsonrpc: '2.0', namespace: 'global', id: 1, code: -32700, message: 'parse error: ' + e.message };
  }
  try {
    if (headers) checkCertHeaders(headers, text);
  } catch (e) {
    const refuse = (r) => ({ jsonrpc: '2.0', namespace: r?.namespace || 'global', id: r?.id ?? 1, code: e.code, message: e.message });
    return Array.isArray(body) ? body.map(refuse) : refuse(body);
  }
  if (!Array.isArray(body)) return handle(body, socket);
  const answers = [];
  for (const request of body) answers.push(await handle(request, socket));
  return answers;
}

// ---------- servers ----------

const tlsOptions = tls && { ca: fs.readFileSync(tls[0]), cert: fs.readFileSync(tls[1]), key: fs.readFileSync(tls[2]),
  requestCert: true, rejectUnauthorized: true };
const createServer = (listener) => (tlsOptions ? https.createServer(tlsOptions, listener) : http.createServer(listener));

const rpcServer = createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const text = Buffer.concat(chunks).toString('utf8');
    serially(() => handleText(text, req.headers)).then((answer) => {
      res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
      res.end(toJson(answer));
    }, (e) => {
      res.writeHead(500);
      res.end(String(e));
    });
  });
});

const wsServer = createServer((req, res) => { res.writeHead(426); res.end(); });
const wss = new WebSocketServer({ server: wsServer, verifyClient: ({ req }, done) => {
  try {
    const { msg } = req.headers;
    checkCertHeaders(req.headers, msg ? transportDecode(msg) : '');
    done(true);
  } catch (e) {
    done(false, 401, e.message);
  }
} });
wss.on('connection', (socket) => {
  socket.subscriptions = new Set();
  socket.on('message', (data) => {
    serially(() => handleText(data.toString('utf8'), null, socket)).then((answer) => socket.send(toJson(answer)));
  });
  socket.on('close', () => {
    for (const [chain, id] of socket.subscriptions) chain.subscriptions.delete(id);
  });
});

let listening = 0;
const ready = () => { if (++listening === 2) console.log(`listening ${rpcPort} ${wsPort}`); };
rpcServer.listen(rpcPort, '127.0.0.1', ready);
wsServer.listen(wsPort, '127.0.0.1', ready);
