package com.elvavia.gtonline.entity;

/**
 * 视频类别（opt 11）
 */
public class VideoType {

}
