/*
 * Names the JSON-RPC methods for sending transactions and for deploying, invoking or maintaining
 * contracts, public and private; each constant keeps its method-name string and an APIType derived
 * from that string.
 */
package cn.dralatia.sdk.rpc.base;

public enum MethodType {
    SENDTRANSACTION("sendTransaction"),
    SENDPRIVTRANSACTION("sendPrivateTransaction"),
    DEPLOYCONTRACT("deployContract"),
    DEPLOYPRIVCONTRACT("deployPrivateContract"),
    INVOKECONTRACT("invokeContract"),
    INVOKEPRIVCONTRACT("invokePrivateContract"),
    MAINTAINCONTRACT("maintainContract"),
    MAINTAINPRIVCONTRACT("maintainPrivateContract");
    private APIType type;
    private String typeString;

    MethodType(String type) {
        this.typeString = type;
        // The name string alone picks the category: any contract-related name, such as
        // DEPLOYPRIVCONTRACT's "deployPrivateContract", gives CONTRACT, while the two send names
        // fall through to TRANSACTION.
        if (type.equals("compileContract") || type.equals("deployContract") ||
                type.equals("invokeContract") || type.equals("maintainContract") ||
                type.equals("deployPrivateContract") || type.equals("invokePrivateContract") ||
                type.equals("maintainPrivateContract")){
            this.type = APIType.CONTRACT;
        }else {
            this.type = APIType.TRANSACTION;
        }
    }

    public APIType getMethodType() {
        return type;
    }

    public String getTypeString() {return typeString;}
}
