package cn.dralatia.sdk.rpc.returns;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Compiled contracts as three parallel lists. Entry i of abi, bin and types describes the same
 * contract.
 */
public class CompileReturn extends StdReturn {
    private List<String> abi = new ArrayList<String>();

    private List<String> bin = new ArrayList<String>();

    private List<String> types = new ArrayList<String>();

    /**
     * cast compilation result to a list of abi, bin and types.
     * @param jsonString compile result.
     */
    public CompileReturn(String jsonString) {
        super(jsonString);

        String result = getResult();
        if (isSuccess()) {
            JSONObject jsonObj = JSONObject.fromObject(result);
            JSONArray abiarr = jsonObj.getJSONArray("abi");
            JSONArray binarr = jsonObj.getJSONArray("bin");
            JSONArray typearr = jsonObj.getJSONArray("types");
            // The loop length comes from abi, so bin and types must hold at least as many entries,
            // or get throws.
            for (int i = 0; i < abiarr.size(); i ++) {
                abi.add(abiarr.get(i).toString());
                bin.add(binarr.get(i).toString());
                types.add(typearr.get(i).toString());
            }
        } else {
            // on failure all three lists share a single list holding one empty entry
            ArrayList<String> placeholder = new ArrayList<String>();
            placeholder.add("");
            this.abi = placeholder;
            this.bin = placeholder;
            this.types = placeholder;
        }
    }



    /**
     * return abi list after abi construction
     * @return abi list
     */
    public List<String> getAbi() {
        // The list itself is returned, not a copy, so a caller's changes show in this object.
        return this.abi;
    }

    /**
     * return bin list
     * @return bin list
     */
    public List<String> getBin() {
        return this.bin;
    }

    /**
     * return types list
     * @return types list
     */
    public List<String> getTypes() {
        return this.types;
    }
}
