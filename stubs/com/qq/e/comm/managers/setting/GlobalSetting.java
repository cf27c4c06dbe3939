// Stand-in for the GDT global settings (com.qq.e.comm.managers.setting.GlobalSetting).
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int sChannel;

    public static void setChannel(int channel) {
        sChannel = channel;
    }
}
