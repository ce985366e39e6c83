package cn.net.shoot.sharetracesdk;

/** Stand-in for ShareTrace's install data: the parameter string the install link carried. */
public class AppData {
    private final String paramsData;

    public AppData(String paramsData) {
        this.paramsData = paramsData;
    }

    public String getParamsData() {
        return paramsData;
    }

    @Override
    public String toString() {
        return "AppData{paramsData=" + paramsData + "}";
    }
}
