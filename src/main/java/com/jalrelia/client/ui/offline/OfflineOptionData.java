package com.jalrelia.client.ui.offline;

import java.util.LinkedList;

/**
 * This class is only used for storing options user set in offline download
 * requirement dialog. And options will be used to be an input data passed into
 * OfflineDownloadService.
 */
public class OfflineOptionData {
  /** how many channels user selected */
  public int selectedChannelCount = 0;

  /** count of news downloaded for each channel*/
  public int countPerChannel = 20;

  /** whether include image for news body downloading*/
  public boolean includeImage = true;

  /** whether user start offline downloading*/
  public boolean start = false;

  /**
  * set when the options change after downloading started; the
  * OfflineDownloadService then runs the download again.
  */
  public boolean changed = false;

  /** new offline channel object list*/
  public LinkedList<OfflineChannel> channelList = new LinkedList<OfflineChannel>();
}
