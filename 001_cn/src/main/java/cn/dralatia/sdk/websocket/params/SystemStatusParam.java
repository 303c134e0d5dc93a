/*
 * Builds a system-status subscription filter in which every key maps to a list of strings, then
 * serializes the map as a JSON object string. Six builder methods share one pattern: look up the
 * list under a fixed key and append to it, or create and store a one-element list if the key is
 * absent. The builder holds a single instance, so build returns that same object and later builder
 * calls keep changing it.
 */
package cn.dralatia.sdk.websocket.params;

import cn.dralatia.sdk.rpc.params.Params;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class SystemStatusParam implements Params{
    /**
     * A key is present only after it has received at least one value, so an unused category is
     * left out of the JSON rather than sent as an empty array.
     */
    private Map<String, List<String>> filter;

    private SystemStatusParam() {
        filter = new HashMap<>();
    }

    public Map<String, List<String>> getFilter() {
        return filter;
    }

    public void setFilter(Map<String, List<String>> filter) {
        this.filter = filter;
    }

    @Override
    public String serlize() {
        return JSONObject.fromObject(filter).toString();
    }

    @Override
    public String serlizeByString() {
        return null;
    }

    public static class Builder {
        private SystemStatusParam param = new SystemStatusParam();
        public Builder() {
        }

        public Builder addModules(String module) {
            List<String> modules;
            // For example, addModules("a") followed by addModules("b") stores [a, b] under
            // modules, because the second call finds the existing list and appends to it without
            // putting it again.
            modules = param.filter.get("modules");
            if (modules != null) {
                modules.add(module);
            } else {
                modules = new ArrayList<>();
                modules.add(module);
                param.filter.put("modules", modules);
            }
            return this;
        }

        /**
         * Include and exclude lists live under separate keys and are never checked against each
         * other, so the same value can appear in both.
         */
        public Builder addModulesExclude(String moduleExclude) {
            List<String> modulesExclude;
            modulesExclude = param.filter.get("modules_exclude");
            if (modulesExclude != null) {
                modulesExclude.add(moduleExclude);
            } else {
                modulesExclude = new ArrayList<>();
                modulesExclude.add(moduleExclude);
                param.filter.put("modules_exclude", modulesExclude);
            }
            return this;
        }

        public Builder addSubTypes(String subType) {
            List<String> subTypes;
            // The include key is "subtypes" with no underscore, while the matching exclude key is
            // "subtypes_exclude".
            subTypes = param.filter.get("subtypes");
            if (subTypes != null) {
                subTypes.add(subType);
            } else {
                subTypes = new ArrayList<>();
                subTypes.add(subType);
                param.filter.put("subtypes", subTypes);
            }
            return this;
        }

        public Builder addSubTypesExclude(String subTypeExclude) {
            List<String> subTypesExclude;
            subTypesExclude = param.filter.get("subtypes_exclude");
            if (subTypesExclude != null) {
                subTypesExclude.add(subTypeExclude);
            } else {
                subTypesExclude = new ArrayList<>();
                subTypesExclude.add(subTypeExclude);
                param.filter.put("subtypes_exclude", subTypesExclude);
            }
            return this;
        }

        /**
         * Duplicates are kept, so adding the same error code twice puts it in the list twice.
         */
        public Builder addErrorCodes(String errorCode) {
            List<String> errorCodes;
            errorCodes = param.filter.get("error_codes");
            if (errorCodes != null) {
                errorCodes.add(errorCode);
            } else {
                errorCodes = new ArrayList<>();
                errorCodes.add(errorCode);
                param.filter.put("error_codes", errorCodes);
            }
            return this;
        }

        public Builder addErrorCodesExclude(String errorCodeExclude) {
            List<String> errorCodesExclude;
            errorCodesExclude = param.filter.get("error_codes_exclude");
            if (errorCodesExclude != null) {
                errorCodesExclude.add(errorCodeExclude);
            } else {
                errorCodesExclude = new ArrayList<>();
                errorCodesExclude.add(errorCodeExclude);
                param.filter.put("error_codes_exclude", errorCodesExclude);
            }
            return this;
        }

        public SystemStatusParam build() {
            return param;
        }
    }
}
