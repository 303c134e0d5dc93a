package cn.dralatia.sdk.rpc.params;

/**
 * 所有参数必须通过本接口转化为字符串
 */
public interface Params {
    /**
     * 返回序列化后的对象
     * @return 序列化后的对象
     */
    Object serlize();

    /**
     * 返回字符串对象
     * @return String对象
     */
    Object serlizeByString();
}
