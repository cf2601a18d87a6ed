/*
 * Splits an order string of key="value" pairs joined by & into a map and prints it, e.g.
 * a="1"&b="2" gives {a=1, b=2}.
 */
package com.belvetia.butler.bloodpressure.alipay;

import java.util.HashMap;

public class OrderInfoDecode {
    /**
     * 订单详细解码
     */
    public static HashMap<String, String> decode(String orderInfo) {
        String[] infos = orderInfo.split("&");
        String[] strs;
        String value;
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < infos.length; i++) {
            strs = infos[i].split("=\"");
            // Splitting on =" leaves the closing quote on the value, which substring drops. A pair
            // without =" throws here, and a repeated key keeps its last value.
            value = strs[1].substring(0, strs[1].length() - 1);
            map.put(strs[0], value);
        }
        System.out.println(map.toString());
        return map;
    }
}
