/*
 * Json-lib bean processor that writes a CSBean as a JSON object holding only tb, idcard, name,
 * purpose and lablename, leaving out uuid, sid, relatb and the field data.
 */
package com.galdario.middle.bean;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonBeanProcessor;

public class CSBeanProcessor implements JsonBeanProcessor {

    @Override
    public JSONObject processBean(Object bean, JsonConfig jsonConfig) {

        CSBean csBean = (CSBean) bean;
        JSONObject json = new JSONObject();
        json.put("tb", csBean.getTb());
        json.put("idcard", csBean.getIdcard());
        json.put("name", csBean.getName());
        json.put("purpose", csBean.getPurpose());
        json.put("lablename", csBean.getLablename());
        return json;
    }

}
