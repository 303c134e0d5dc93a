/*
 * Carries a total balance, a transfer amount and a string-valued hm balance, serialized as a JSON
 * object that json-lib builds from this object's getters.
 */
package cn.dralatia.sdk.rpc.params;

import net.sf.json.JSONObject;

public class HmTxParams implements Params{
    protected long balance;
    protected long amount;
    protected String hmBalance;

    public HmTxParams(long allamount, long transferamount, String illegalamount){
        this.balance=allamount;
        this.amount=transferamount;
        this.hmBalance=illegalamount;
    }

    public long getBalance() {
        return balance;
    }

    public long getAmount() {
        return amount;
    }

    public String getHmBalance() {
        return hmBalance;
    }
    @Override
    public String serlize() {
        // Both serializers give the same text, with keys balance, amount and hmBalance, which
        // follow the getter names rather than the constructor parameters.
        JSONObject jsonObject = JSONObject.fromObject(this);
        return jsonObject.toString();
    }

    @Override
    public String serlizeByString() {
        JSONObject jsonObject = JSONObject.fromObject(this);
        return jsonObject.toString();
    }
}
