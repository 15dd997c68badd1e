/*
 * Kinds of recorded user action; code becomes UserAction.id and the JSON "id" value.
 */
package com.dalvolin.gamemaster;

enum ActionType {

    /**
     * 程序初始化成功
     */
    INIT(1),

    /**
     * 启动加速成功
     */
    START(2),

    /**
     * 停止加速
     */
    STOP(3),

    /**
     * 由于上次的退出异常，拒绝启动
     */
    START_REJECT_LAST_CRASH(4),;

    public final int code;

    ActionType(int code) {
        this.code = code;
    }

}
