/*
 * Holds one analytics request parsed by Gson from Flutter's JSON; type selects the fields used,
 * traced in tests as 1 pageName, 2 eventId and event, 3 userId, 0 pageName.
 */
package cn.mp365.flutter;

import java.util.Map;

/**
 * Flutter传过来的友盟统计参数
 */
public class AppAnalyticsModel {
    /**
     * An Integer, so it is null when the JSON leaves type out.
     */
    private Integer type; // 0页面结束，1页面开始，2自定义事件，3用户登录
    private String pageName; // 页面名称
    private String eventId; // 事件id
    private Map<String, Object> event; // 事件参数
    private String userId; // 用户id

    public Integer getType() {
        return type;
    }

    public String getPageName() {
        return pageName;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, Object> getEvent() {
        return event;
    }

    public String getUserId() {
        return userId;
    }
}
