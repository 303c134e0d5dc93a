/*
 * Decodes a single event notification by parsing the parent's result string as a JSON object and
 * reading its event name, subscription id and data.
 */
package cn.dralatia.sdk.websocket.returns;

import net.sf.json.JSONObject;

public class SingEventDataReturn extends EventReturn{

    private String event;
    private String subscriptionID;
    private String data;
    public SingEventDataReturn(String jsonString) {
        super(jsonString);
        String result = this.getResult();
        // This runs after super, so on envelope failure it sees the placeholder result; a result
        // that lacks event, subscription or data makes getString throw here.
        JSONObject jsonObject = JSONObject.fromObject(result);
        this.event=jsonObject.getString("event");
        this.subscriptionID=jsonObject.getString("subscription");
        this.data=jsonObject.getString("data");
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
