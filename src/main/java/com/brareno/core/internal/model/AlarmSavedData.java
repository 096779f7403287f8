package com.brareno.core.internal.model;

/**
 * A local alarm as kept in the shared preferences, so that it can be set again later.
 */
public class AlarmSavedData {

    private int alarmId;
    private long intervalTime;
    private long aliveTime;
    private String jsonMessage;

    public AlarmSavedData(int alarmId, long intervalTime, long aliveTime, String jsonMessage) {
        this.alarmId = alarmId;
        this.intervalTime = intervalTime;
        this.aliveTime = aliveTime;
        this.jsonMessage = jsonMessage;
    }

    public int getAlarmId() {
        return alarmId;
    }

    /**
     * The time the alarm goes off, in milliseconds since the epoch.
     */
    public long getAliveTime() {
        return aliveTime;
    }

    public String getJsonMessage() {
        return jsonMessage;
    }

}
