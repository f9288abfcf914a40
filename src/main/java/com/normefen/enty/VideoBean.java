package com.normefen.enty;

import java.io.Serializable;

/**
 * 视频信息, handed to the video screen as the "videoBean" extra.
 */
public class VideoBean implements Serializable {
}
