/*
 * Wraps a list as a JSON array parameter, built either through json-lib or as hand-built text.
 */
package cn.dralatia.sdk.rpc.params;

import java.util.ArrayList;

import net.sf.json.JSONArray;

public class ArrayParam<T> implements Params{
    private ArrayList<T> list;
    public ArrayParam(ArrayList<T> list){
        this.list = list;
    }

    @Override
    public Object serlize() {
        JSONArray jsonArray=JSONArray.fromObject(list);
        return jsonArray.toString();
    }

    @Override
    public Object serlizeByString() {
        // Returns early because the trailing-comma trim below would otherwise cut off the opening
        // bracket.
        if(list.isEmpty()){
            return "[]";
        }
        StringBuilder res = new StringBuilder("[");
        for(T item: list){
            // Strings are wrapped in double quotes and other items use toString, so a list of "a"
            // and 1 becomes ["a",1].
            if(item instanceof  String){
                res.append("\"");
                res.append(item).append("\",");
            }else{
                res.append(item).append(",");
            }
        }
        // 去掉末尾多余的逗号
        return res.substring(0,res.length()-1)+"]";
    }
}
