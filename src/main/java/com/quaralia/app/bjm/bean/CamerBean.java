package com.quaralia.app.bjm.bean;

public class CamerBean {

    public String rowguid;
    public String cameraname;
    public String isopen;
    public String rtmp;
    public String hls;
    public String flv;
}
