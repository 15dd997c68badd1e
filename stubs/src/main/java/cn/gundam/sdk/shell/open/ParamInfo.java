// Stand-in for the UC game SDK game parameters.
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int cpId, gameId, serverId;
    private boolean enablePayHistory, enableUserChange;
    private UCOrientation orientation;

    public void setCpId(int cpId) { this.cpId = cpId; }
    public void setGameId(int gameId) { this.gameId = gameId; }
    public void setServerId(int serverId) { this.serverId = serverId; }
    public void setEnablePayHistory(boolean b) { this.enablePayHistory = b; }
    public void setEnableUserChange(boolean b) { this.enableUserChange = b; }
    public void setOrientation(UCOrientation o) { this.orientation = o; }
    public int getGameId() { return gameId; }
}
