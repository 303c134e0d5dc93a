package cn.dralatia.sdk.Handler;

import cn.dralatia.sdk.rpc.returns.StdReturn;

/**
 * 异步回调
 */
public interface AsyncHandler {
    /**
     * 请求成功回调
     *
     * @param stdReturn 标准返回
     */
    void onSuccess(StdReturn stdReturn);

    /**
     * 请求失败回调
     *
     * @param stdReturn 标准返回
     */
    void onFailed(StdReturn stdReturn);
}
