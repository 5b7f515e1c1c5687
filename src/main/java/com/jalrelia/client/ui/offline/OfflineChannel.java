package com.jalrelia.client.ui.offline;

import com.jalrelia.client.data.Channel;

// channel entry with its offline download state
public class OfflineChannel {
  public Channel mChannel = null;
  /**
   * Download percentage shown in the list; 0 shows as blank.
   */
  public int mProgress = 0;
  public boolean mbSelected = false;
  
  public OfflineChannel(Channel channel) {
    mChannel = channel;
  }
}
