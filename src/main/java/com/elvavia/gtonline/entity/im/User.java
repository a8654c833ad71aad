package com.elvavia.gtonline.entity.im;

/**
 * 环信用户
 */
public class User {

}
