package com.jalrelia.client.ui.offline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class BlockedImageDownloadApi extends BaseBlockedNetworkApi {

  private String mFileName = null;

  /**
   * This marks the task as an image download for the base class.
   */
  public BlockedImageDownloadApi() {
    mbImageDownload = true;
  }

  /**
   * download an image and save it to fileName
   * @return true for success, false for failed
   */
  public boolean downloadImage(String url, String fileName) {
    // readAndSaveImage reads this field, so it must be set before doGet runs.
    mFileName = fileName;
    return doGet(url);
  }

  /**
   * The file named fileName only appears through the rename, so a failed read never leaves a
   * partial file under that name. A file already at fileName + "_" is overwritten. The method
   * returns false if the rename fails.
   */
  @Override
  protected boolean readAndSaveImage(InputStream in) throws Exception {
    // write to a temp file first and rename it when complete
    String tmpName = mFileName + "_";
    File tmp = new File(tmpName);
    FileOutputStream os = new FileOutputStream(tmp);
    try {
      byte[] buffer = new byte[2048];
      int len;
      while ((len = in.read(buffer)) > -1) {
        os.write(buffer, 0, len);
      }
    } catch (Exception e) {
      os.close();
      in.close();
      tmp.delete();
      throw e;
    }
    os.close();
    in.close();
    return tmp.renameTo(new File(mFileName));
  }

  @Override
  protected void parseResponseContent(JSONObject json) {
  }
}
