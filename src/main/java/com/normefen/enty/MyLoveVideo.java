package com.normefen.enty;

/**
 * 收藏的视频.
 */
public class MyLoveVideo {
}
