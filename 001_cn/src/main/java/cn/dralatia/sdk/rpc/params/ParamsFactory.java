/*
 * Turns Params objects into the JSON array text used as an RPC params field.
 */
package cn.dralatia.sdk.rpc.params;

import java.util.ArrayList;

import net.sf.json.JSONArray;

/**
 * 各种参数的工厂类，内部保存了一个通用参数合集，调用时只需要传入实现了Params接口的参数
 */
public class ParamsFactory {
    private ArrayList<Object> paramsArray;

    /**
     * 将所有参数转成符合要求的字符串形式
     * @param params 实现了Params的参数（可变长度参数）
     * @return 转化为Params为后的字符串
     */
    public static String getParams(Params... params) {
        // Adds each parameter's serlize result in argument order, then json-lib renders the list
        // as a JSON array.
        ParamsFactory factory = new ParamsFactory();
        factory.paramsArray = new ArrayList<Object>();
        for (Params p : params) {
            factory.paramsArray.add(p.serlize());
        }
        JSONArray jsonArray = JSONArray.fromObject(factory.paramsArray);
        return jsonArray.toString();
    }

    /**
     * Java picks this overload over Params... when every argument is a JsonParams, and it joins
     * their members into a single object; for example, keys n→5 and b→true give
     * [{"n":5,"b":true}].
     */
    public static String getParams(JsonParams...jsonParam){
        StringBuilder result=new StringBuilder("[{");
        for(JsonParams p : jsonParam){
            result.append(p.serlize());
            result.append(",");
        }
        // Removes the comma that the loop appended after the final member.
        result=result.deleteCharAt(result.length()-1);
        result.append("}]");
        return result.toString();
    }

    public static String getParams(){
        return "[]";
    }
}
