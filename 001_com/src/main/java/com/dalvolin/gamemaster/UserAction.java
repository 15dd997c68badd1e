/*
 * Value record of one user action: id, optional param, timestamp, version and channel. equals and
 * hashCode both cover all five fields, so the two stay consistent, and equals compares nullable
 * strings with Utils.equalsNullSafe.
 */
package com.dalvolin.gamemaster;

import java.util.Objects;

/**
 * 用户行为记录
 */
public final class UserAction {

    /**
     * 操作项目标识
     */
    public final int id;

    /**
     * 参数(可选)
     */
    public final String param;

    /**
     * 时间戳，自1970年1月1日凌晨至今的毫秒数
     */
    public final long timestamp;

    /**
     * Version and channel tag each action; ActionQueue.drain ends a batch where either one
     * changes.
     */
    public final String version;

    public final String channel;

    /**
     * @param id        操作项目标识
     * @param param     参数(可选)，若无，使用null
     * @param timestamp 时间戳，自1970年1月1日凌晨至今的毫秒数
     * @param version   版本号
     * @param channel   发布渠道
     */
    public UserAction(int id, String param, long timestamp, String version, String channel) {
        this.id = id;
        this.param = param;
        this.timestamp = timestamp;
        this.version = version;
        this.channel = channel;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof UserAction)) {
            return false;
        }
        UserAction that = (UserAction) o;
        // Two actions are equal only when all five fields match, nulls matching nulls.
        return this.id == that.id
                && this.timestamp == that.timestamp
                && Utils.equalsNullSafe(this.param, that.param)
                && Utils.equalsNullSafe(this.version, that.version)
                && Utils.equalsNullSafe(this.channel, that.channel);
    }

    @Override
    public final int hashCode() {
        // Objects.hash accepts the null strings and boxes the numbers.
        return Objects.hash(this.id, this.param, this.timestamp, this.version, this.channel);
    }

    @Override
    public final String toString() {
        // The output looks like [UserAction(id=2,param=null,time=...,version=...,channel=...)];
        // 256 is only the starting capacity.
        StringBuilder sb = new StringBuilder(256);
        sb.append("[UserAction(");
        sb.append("id=").append(this.id);
        sb.append(",param=").append(this.param);
        sb.append(",time=").append(this.timestamp);
        sb.append(",version=").append(this.version);
        sb.append(",channel=").append(this.channel);
        sb.append(")]");
        return sb.toString();
    }

}
