/*
 * Public-field record for one video; callers read and write its fields directly.
 */
package com.elvavia.gtonline.entity.im;

/**
 * 视频实体
 */
public class VideoEntity {
    public int ID;      // id
    public String title;    // 名字
    public int duration;    // 时长（秒）
    public int size;    // 大小
    public String filePath; // 播放路径

}
