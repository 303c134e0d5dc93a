/*
 * Transaction writes name() into both the JSON and the signed text, so renaming a constant changes
 * both.
 */
package cn.dralatia.sdk.rpc.base;

/**
 * Contract virtual machine; the name is the wire value ("EVM", "JVM").
 */
public enum VMType {
    EVM,
    JVM
}
