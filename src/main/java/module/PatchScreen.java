/*
 * Connects to the game server, updates stored resource patches and loads them. onShow restores
 * saved versions, address and ids from record slots and sends the opening request;
 * onVersionCheckRes shows an update dialog or calls requestNextPatch, which asks for one outdated
 * patch at a time. onPatchClientRes sizes a buffer, onPatchServerReq fills it, and the last chunk
 * starts run in state 2 to store it and request the next; with none left, run in state 3 parses
 * the blocks and sets state 100, which tick reports to the listener. select fetches a fresh
 * address over HTTP, which onResponse uses to reconnect.
 */
package module;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.AlertDialog;
import unnamed.ButtonWidget;
import unnamed.Callback;
import unnamed.Callback2;
import unnamed.ClickListener;
import unnamed.Clock;
import unnamed.Component;
import unnamed.GameHost;
import unnamed.HttpFetcher;
import unnamed.ImageLib;
import unnamed.ImageManager;
import unnamed.LoadingBar;
import unnamed.NetworkClient;
import unnamed.Packet;
import unnamed.PacketBuilder;
import unnamed.ProgressCallback;
import unnamed.ProtocolHandlerBase;
import unnamed.ResourcePack;
import unnamed.ResultHandler;
import unnamed.RmsStore;
import unnamed.Screen;
import unnamed.UiHelper;
import unnamed.Window;

public final class PatchScreen extends ProtocolHandlerBase implements Callback, Screen, ResultHandler, ProgressCallback, ClickListener, Runnable
{
  /**
   * Patch ids requested in this order; each also indexes localVersions and remoteVersions, so no
   * id may exceed 18, and patchIndex walks this array.
   */
  private static byte[] patchIds = {0, 1, 2, 3, 4, 5, 17, 18, 9, 11};
  private Callback2 listener;
  private GameHost connection;
  private int state;
  /**
   * Installed version per patch id, 19 entries; restored from slot 2 as big-endian shorts and
   * rewritten there after each stored patch, and zero means never installed, which forces a
   * download.
   */
  private static short[] localVersions = new short[19];
  /**
   * Latest versions sent by the server, indexed by patch id; set in onVersionCheckRes before
   * requestNextPatch first reads it.
   */
  private static short[] remoteVersions;
  /**
   * Position in patchIds of the patch being requested or stored; it only increases, so each id is
   * checked once.
   */
  private int patchIndex;
  /**
   * Chunk count announced by onPatchClientRes; the chunk whose index plus one equals it ends the
   * download.
   */
  private int patchCount;
  /**
   * Buffer for the current patch, sized by onPatchClientRes and null between patches, so chunks
   * arriving then are ignored.
   */
  private byte[] patchData;
  /**
   * Zero selects RmsStore.INSTANCE.patchBlock when storing, any other value RmsStore.saveBlock.
   */
  private byte compressFlag;
  /**
   * Link from the version check, handed to GameControl when the button with action 10 is pressed.
   */
  private String updateUrl;
  /**
   * Dialog drawn above the status view; it receives the key events while set.
   */
  private Window overlay;
  private LoadingBar statusView;
  /**
   * Socket address for the connection; replaced by the server property, then by a saved address in
   * slot 6, then by an HTTP lookup in onResponse.
   */
  public static String serverAddress = "socket://203.0.113.25:5001";
  /**
   * Changed together with serverId, from slot 7 when it holds exactly two bytes or from a lookup
   * reply.
   */
  public static byte clientId = 90;
  public static byte serverId = 76;
  /**
   * Decimal text of the first-launch time kept in slot 3, sent with each opening and patch
   * request.
   */
  public static String sessionId;
  public static String versionName = "";
  public static String serverList = null;
  /**
   * Parsed from the rid property; -1 when the property is missing or not a number.
   */
  public static long resourceId = -1L;
  public static String deviceModel;
  public static String extraInfo;
  /**
   * Static, so the property and record reads in onShow run once per process even if the screen is
   * shown again.
   */
  private static boolean initialized = false;

  /**
   * Turns a patch id into the block or store id used for it: 10 becomes 11, so run opens store 11
   * for id 10, and every other id passes through.
   */
  public static byte mapPatchId(byte patchId)
  {
    switch(patchId)
    {
      case 10:
        return 11;
      default:
        return patchId;
    }
  }

  public PatchScreen(GameHost host, Callback2 callback)
  {
    // Only stores the host and listener; all loading starts in onShow.
    this.connection = host;
    this.listener = callback;
    this.statusView = new LoadingBar(host, "Phiên bản mới nhất", "Anh em cố nhịn chút đi hehe...", new int[]
        {5, 2, 2, 30, 3, 29, 53, 17, 30, 12, 2, 3, 3, 4, 1, 4, 3, 3}, (byte)0, (short)0);
  }

  public final void onShow()
  {
    if(!initialized)
    {
      initialized = true;
      MIDlet midlet = this.connection.getMidlet();
      // the MIDlet property "server" (e.g. socket://127.0.0.1:5001) replaces the coded address
      String serverProperty = midlet.getAppProperty("server");
      if(serverProperty != null)
      {
        serverAddress = serverProperty;
      }
      // the MIDlet property "gateway" (e.g. http://127.0.0.1:80/) replaces the coded WAP gateway
      if(midlet.getAppProperty("gateway") != null)
      {
        HttpFetcher.gateway = midlet.getAppProperty("gateway");
      }
      long createdTime = 0L;
      LoadingBar bar = this.statusView;
      byte[][] slots;
      // Reads slots 2, 3, 6, 7 and 4 in one call; the result follows that order, and the code
      // treats a null entry as a slot with nothing saved.
      byte[] versionData = (slots = RmsStore.loadMidiSlots(new int[]
        {2, 3, 6, 7, 4}))[0];
      byte[] timeData = slots[1];
      byte[] addressData = slots[2];
      byte[] idData = slots[3];
      byte[] listData = slots[4];
      if(versionData != null)
      {
        try
        {
          // Each version is two bytes at offset i*2, so entry 3 sits at offset 6; a short or
          // damaged record ends the loop through the catch, leaving later entries at zero so those
          // patches are downloaded again.
          for(int i = 0; i < localVersions.length; ++i)
          {
            localVersions[i] = ResourcePack.readShort(versionData, i << 1);
          }
        }
        catch(Throwable e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        bar.setHint("Chuyến thăm đầu tiên để tải về nguồn lực, hãy kiên nhẫn");
      }

      // Slot 3 fixes the first-launch time: written once as 8 bytes, then read back on later
      // launches, so sessionId stays the same across runs.
      if(timeData == null)
      {
        createdTime = System.currentTimeMillis();

        try
        {
          RmsStore.saveMidiSlot(3, Clock.longToBytes(createdTime, 8));
        }
        catch(RecordStoreException e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        createdTime = Clock.bytesToLong(timeData, 0, 8);
      }

      if(addressData != null)
      {
        serverAddress = new String(addressData);
      }

      // Both ids change only when the record holds exactly two bytes; otherwise the coded values
      // stay.
      if(idData != null && idData.length == 2)
      {
        clientId = idData[0];
        serverId = idData[1];
      }

      if(listData != null)
      {
        serverList = new String(listData);
        (new StringBuffer()).append("【Đã có Danh sách】 ").append(serverList).toString();
      }

      sessionId = Long.toString(createdTime);
      String appProperty;
      if((appProperty = midlet.getAppProperty("rid")) != null)
      {
        try
        {
          resourceId = Long.parseLong(appProperty);
        }
        catch(Throwable e)
        {
          resourceId = -1L;
        }
      }
    }

    // Runs on every show: this object is registered for protocol callbacks and results before the
    // opening request is sent, so the reply is delivered here.
    this.connection.hideMenu();
    this.connection.showMessage(serverAddress, clientId, serverId);
    this.connection.setListener((ProtocolHandlerBase) this);
    this.connection.setCommandHandler((ResultHandler) this);
    this.connection.startTransition(PacketBuilder.encodeStrings(sessionId, "TLBB Online", "1.33", "WDD176x208", GameControl.platform, resourceId), true);
  }

  public final void setOverlay(Window window)
  {
    this.overlay = window;
  }

  public final void clearOverlay()
  {
    this.overlay = null;
  }

  public final void handleKeyDown(int keyCode)
  {
    // Key events go only to the overlay; with no dialog shown they are dropped.
    if(this.overlay != null)
    {
      this.overlay.updateKey(keyCode, 1, true);
    }
  }

  public final void handleKeyUp(int keyCode)
  {
    if(this.overlay != null)
    {
      this.overlay.updateKey(keyCode, 0, true);
    }
  }

  public final void onKeyRepeated(int keyCode)
  {
    if(this.overlay != null)
    {
      this.overlay.repeatHeldKeys(true);
    }
  }

  public final void paint(Graphics g)
  {
    // The status view is drawn first so the dialog appears on top of it.
    this.statusView.draw(g);
    if(this.overlay != null)
    {
      this.overlay.paintTree(g);
    }
  }

  public final void tick(long elapsed)
  {
    // Completes only after run reached state 100 and ImageLib reports everything loaded; the
    // listener is called on each tick while both hold.
    if(this.state == 100 && ImageLib.fullyLoaded && this.listener != null)
    {
      this.listener.onComplete();
    }
  }

  public final void select(int code)
  {
    this.statusView.setTip("Mạng thất bại, cố gắng tìm một cửa ngõ mới, hãy kiên nhẫn ...");
    this.connection.clearMessage();
    this.connection.dismiss();
    // State 1 marks an address lookup in progress; onResponse ignores replies in any other state.
    this.state = 1;
    // The fetch runs on its own thread with this object as receiver, and its reply comes back
    // through onResponse.
    HttpFetcher fetcher = new HttpFetcher(0, "http://gateway.example/gameinfo.jsp?gateway=shwap", this, 5000);
    new Thread(fetcher).start();
  }

  public final void clearResult()
  {
    this.connection.clearMessage();
    // Reports -1 to the listener after clearing the message.
    this.listener.onError(-1);
  }

  public final void onTimeSettingReq(long serverTime, long offset)
  {
    NetworkClient.setReceivedBytes(offset);
    // Stores the gap between the adjusted server time and the local clock: serverTime 10000,
    // offset 500 and a local time of 10200 give 300.
    NetworkClient.setSentBytes(serverTime + offset - System.currentTimeMillis());
  }

  public final void onTimeSyncReq(int id, long time)
  {
    // Echoes the id and time back only while the connection has a right command.
    if(this.connection.getRightCommand() != null)
    {
      this.connection.setTransition(PacketBuilder.encodeIntLong(id, time), false);
    }
  }

  public final void onPatchServerReq(int offset, int packetIndex, byte[] data)
  {
    int step = 0;

    try
    {
      // Empty chunks and negative offsets are logged and dropped.
      if(data == null || data.length <= 0 || offset < 0)
      {
        Clock.logError(new Exception(""), "handle_PATCH_SERVER_REQ:数据错误");
        return;
      }
      else if(this.patchData == null)
      {
        // No buffer means no patch is being downloaded, so the chunk is ignored without a log.
        return;
      }
      else if(offset + data.length > this.patchData.length)
      {
        // A chunk that would run past the announced length is logged and dropped, for example
        // offset 900 with 200 bytes into a 1000-byte buffer.
        Clock.logError(new Exception(""), "handle_PATCH_SERVER_REQ:patch:" + this.patchData.length + "offset:" + offset + "datalen:" + data.length);
        return;
      }
      else
      {
        // Chunks are placed by offset, so their arrival order does not change the assembled bytes.
        System.arraycopy(data, 0, this.patchData, offset, data.length);
        // step records how far this block got, for the error log below.
        step = 1;
        this.statusView.setProgress(packetIndex + 1);
        step = 2;
        this.statusView.rotateTip();
        step = 4;
        // The chunk with index patchCount - 1 ends the download: with 5 chunks, index 4 switches
        // to state 2 and stores the buffer on a new thread; completion is decided by that index
        // alone, not by bytes received.
        if(packetIndex + 1 == this.patchCount)
        {
          this.state = 2;
          step = 5;
          (new Thread(this)).start();
        }

      }
    }
    catch(Throwable e)
    {
      e.printStackTrace();
      Clock.logError(e, "handle_PATCH_SERVER_REQ:" + step + "patchlen:" + data.length + "cur:" + this.patchIndex);
    }
  }

  public final void onVersionCheckRes(byte result, String url, short[] versions, String[] tips, String version, String model, String extra, String message)
  {
    versionName = version;
    deviceModel = model;
    extraInfo = extra;
    // Results other than 0 and 2 allow only an update: the dialog has just the button with action
    // 10, and patching does not start.
    if(result != 0 && result != 2)
    {
      this.updateUrl = url;
      AlertDialog dialog;
      (dialog = new AlertDialog("Phiên bản hiện tại của bạn không phải là phiên bản mới nhất, xin vui lòng cập nh", 1)).addButton(new ButtonWidget("Bắt đầu cập nhật", this, 10));
      this.overlay = dialog;
    }
    else
    {
      // Versions and tips are taken only for results 0 and 2, before any patch request reads
      // remoteVersions.
      remoteVersions = versions;
      LoadingBar.tips = tips;
      // Result 2 lets the player choose: action 20 goes on with patching, action 10 starts the
      // update; result 0 goes straight to patching.
      if(result == 2)
      {
        this.updateUrl = url;
        if(message.length() <= 0)
        {
          message = "Phiên bản hiện tại không thích hợp cho điện thoại của bạn.Cập nhật phiên bản mới";
        }

        AlertDialog dialog;
        (dialog = new AlertDialog(message, 2)).addButton(new ButtonWidget("Trò chơi trực tuyến:", this, 20));
        dialog.addButton(new ButtonWidget("Bắt đầu cập nhật", this, 10));
        this.overlay = dialog;
      }
      else
      {
        this.requestNextPatch();
      }

    }
  }

  public final void onPatchClientRes(byte result, int length, int count, byte compress)
  {
    // Zero prepares the download of the patch at patchIndex; any other result goes to the listener
    // as result + 10, so 3 becomes 13.
    if(result == 0)
    {
      (new StringBuffer()).append("Tải các thông tin").append(patchIds[this.patchIndex]).append("[").append(count).append("]").toString();
      this.patchCount = count;
      // Sized to the whole patch; chunks from onPatchServerReq fill it by offset.
      this.patchData = new byte[length];
      this.compressFlag = compress;
      this.statusView.setText("Tải các bản vá lỗi game");
      this.statusView.nextStep();
      // Some patch types get room on the bar beyond the chunk count for the loading that follows,
      // so 20 chunks of patch 17 give a maximum of 120.
      if(ResourcePack.isIndexedType(patchIds[this.patchIndex]))
      {
        this.statusView.setMaxProgress(this.patchCount + 13);
      }
      else if(patchIds[this.patchIndex] == 6)
      {
        this.statusView.setMaxProgress(this.patchCount + 140);
      }
      else if(patchIds[this.patchIndex] == 17)
      {
        this.statusView.setMaxProgress(this.patchCount + 100);
      }
      else if(patchIds[this.patchIndex] == 18)
      {
        this.statusView.setMaxProgress(this.patchCount + 40);
      }
      else
      {
        this.statusView.setMaxProgress(this.patchCount);
      }

      // Lengths under 3 are logged, but the download still proceeds.
      if(length < 3)
      {
        Clock.logError(new Exception("handle_PATCH_CLIENT_RES"), "Patch [" + patchIds[this.patchIndex] + "]包数:" + count + ",数据长:" + length);
      }
    }
    else
    {
      this.listener.onError(result + 10);
    }
  }

  // Requests the first outdated patch; once all are current, starts loading resources
  private void requestNextPatch()
  {
    while(this.patchIndex < patchIds.length)
    {
      byte patchId = patchIds[this.patchIndex];
      // A patch is requested when never installed (version 0 or below) or older than the server's,
      // such as local 4 against remote 5; equal versions are skipped.
      if(localVersions[patchId] <= 0 || localVersions[patchId] < remoteVersions[patchId])
      {
        this.patchData = null;
        // The buffer is cleared first so chunks arriving before the next onPatchClientRes are
        // ignored.
        this.connection.startTransition(PacketBuilder.encodeStringByteShort(sessionId, patchId, localVersions[patchId]), false);
        return;
      }

      ++this.patchIndex;
    }

    // Every patch is current: loading runs on a new thread in state 3.
    this.statusView.setStep(8);
    this.statusView.setProgress(1);
    this.state = 3;
    (new Thread(this)).start();
  }

  // State 2 stores the downloaded patch, state 3 loads all resources
  public final void run()
  {
    // step is a marker of the last point reached, reported with any error; detail adds the patch
    // id and size on the compressed path.
    int step = 0;
    Throwable error = null;
    String detail = "";

    try
    {
      // state is set before each thread starts; any other value does nothing.
      switch(this.state)
      {
        case 2:
          this.statusView.setText("Tiết kiệm các bản vá trò chơi");
          step = 1;
          if(this.compressFlag == 0)
          {
            step = 10;
            RmsStore.INSTANCE.patchBlock(this.patchData, this.statusView);
          }
          else
          {
            step = 101;
            detail = (new StringBuffer()).append("patch:").append(patchIds[this.patchIndex]).append(",").append(this.patchData.length).toString();
            RmsStore.saveBlock(this.patchData, this.statusView);
          }

          // The buffer is released before the next request, so only one patch is held at a time.
          this.patchData = null;
          step = 11;
          // The stored patch now counts as installed at the server's version.
          localVersions[patchIds[this.patchIndex]] = remoteVersions[patchIds[this.patchIndex]];
          byte[] versionBytes = new byte[localVersions.length << 1];

          // Big-endian, matching how onShow reads slot 2: version 300 becomes bytes 1 and 44.
          for(int i = 0; i < localVersions.length; ++i)
          {
            versionBytes[i << 1] = (byte)(localVersions[i] >>> 8);
            versionBytes[(i << 1) + 1] = (byte)localVersions[i];
          }

          step = 111;
          RmsStore.saveMidiSlot(2, versionBytes);
          // patchIndex advances only after the versions are saved, so an exception above skips the
          // advance and the next request.
          ++this.patchIndex;
          step = 1111;
          // Called from this worker thread; it either sends the next request or starts another
          // thread for state 3.
          this.requestNextPatch();
          step = 12;
          break;
        case 3:
          step = 2;
          ResourcePack pack = ResourcePack.instance;
          step = 24;

          // Blocks 0 to 5 are parsed in order, with this object receiving progress through
          // beginLoading and setProgress.
          for(byte id = 0; id <= 5; ++id)
          {
            pack.parse(RmsStore.loadBlock(mapPatchId(id)), this);
            ++step;
          }

          // Block 9 feeds the primary image data, then store 11 (mapped from id 10) is opened and
          // block 18 supplies the secondary images.
          ImageManager.INSTANCE.loadPrimaryData(RmsStore.loadBlock(mapPatchId((byte)9)));
          step = 21;
          ImageManager.INSTANCE.openRecordStore(mapPatchId((byte)10));
          step = 22;
          ImageManager.INSTANCE.loadSecondaryImages(mapPatchId((byte)18));
          step = 23;
          // State 100 lets tick finish once ImageLib has also loaded; the case then falls into the
          // empty default.
          this.state = 100;
        default:
      }
    }
    catch(RecordStoreNotOpenException e)
    {
      // The specific record-store exceptions are caught before their parent RecordStoreException,
      // so each gets its own code from -4 to -7 and the rest get -3.
      error = e;
      e.printStackTrace();
      this.listener.onError(-4);
    }
    catch(RecordStoreFullException e)
    {
      error = e;
      e.printStackTrace();
      this.listener.onError(-5);
    }
    catch(InvalidRecordIDException e)
    {
      error = e;
      e.printStackTrace();
      this.listener.onError(-6);
    }
    catch(RecordStoreNotFoundException e)
    {
      error = e;
      e.printStackTrace();
      this.listener.onError(-7);
    }
    catch(RecordStoreException e)
    {
      error = e;
      e.printStackTrace();
      this.listener.onError(-3);
    }
    catch(Throwable e)
    {
      error = e;
      e.printStackTrace();
      // Any other failure reports the step reached: 26 means blocks 0 and 1 were parsed and block
      // 2 failed.
      this.listener.onError(step, "Tài nguyên tải thread lỗi");
    }
    finally
    {
      if(error != null)
      {
        // Every failure is also logged with the step and, for compressed patches, the patch id and
        // length.
        Clock.logError(error, "Tài nguyên tải thread lỗi:" + step + detail);
      }

    }

  }

  public final void handleEvent(Component component)
  {
    if(component instanceof ButtonWidget)
    {
      ButtonWidget button;
      // Action 10 hands the update link to GameControl and clears the connection's busy flag;
      // action 20 closes the dialog and goes on patching.
      if((button = (ButtonWidget)component).getActionId() == 10)
      {
        GameControl.instance.redirectUrl = this.updateUrl;
        this.connection.setBusy(false);
      }
      else if(button.getActionId() == 20)
      {
        this.overlay = null;
        this.requestNextPatch();
      }
    }

  }

  public final void setProgress(int progress)
  {
    this.statusView.setProgress(progress);
  }

  public final void beginLoading(int total)
  {
    // A zero or negative total leaves the bar unchanged.
    if(total > 0)
    {
      this.statusView.setText("Đang đăng nhập vào trò chơi");
      this.statusView.nextStep();
      this.statusView.setMaxProgress(total);
    }

  }

  public final void onResponse(int id, byte[] data, String errorMessage, String contentType)
  {
    // Replies matter only during an address lookup started by select.
    if(this.state == 1)
    {
      if(errorMessage != null)
      {
        this.listener.onError(0, (new StringBuffer()).append("Thất bại để có được địa chỉ gateway:").append(errorMessage).toString());
      }
      else
      {
        try
        {
          // Response lines: host:port, client id (hex), server id (hex)
          String[] lines = UiHelper.splitString(new String(data), "\n");
          String address = null;
          byte newClientId = -1;
          byte newServerId = -1;
          // Fewer than three lines leaves address null, so the length check below throws and the
          // catch reports the failure.
          if(lines.length >= 3)
          {
            address = (new StringBuffer()).append("socket://").append(lines[0].trim()).toString();
            String hex;
            // An optional 0x prefix is dropped and the rest read as hex, then cut to a byte: 0x5A
            // gives 90 and FF gives -1.
            if((hex = lines[1].trim()).indexOf("0x") == 0)
            {
              hex = hex.substring(2);
            }

            newClientId = (byte)Integer.parseInt(hex, 16);
            if((hex = lines[2].trim()).indexOf("0x") == 0)
            {
              hex = hex.substring(2);
            }

            newServerId = (byte)Integer.parseInt(hex, 16);
          }

          if(address.length() > 0 && (!address.endsWith(serverAddress) || newClientId != clientId || newServerId != serverId))
          {
            serverAddress = address;
            clientId = newClientId;
            serverId = newServerId;
            (new StringBuffer()).append("Tìm một cửa ngõ mới:").append(serverAddress).append("CLIENT_ID:").append(clientId).append("SERVER_ID:").append(serverId).toString();

            try
            {
              // Slots 6 and 7 keep the new address and ids, which onShow reads back on the next
              // launch.
              RmsStore.saveMidiSlots(new int[]
                {6, 7}, new byte[][]
                {
                  serverAddress.getBytes(), new byte[]
                  {clientId, serverId}
                });
            }
            catch(RecordStoreException e)
            {
              e.printStackTrace();
            }

            this.connection.showMessage(serverAddress, clientId, serverId);
            // Reconnects with the same opening request as onShow.
            this.connection.startTransition(PacketBuilder.encodeStrings(sessionId, "TLBB Online", "1.33", "WDD176x208", GameControl.platform, resourceId), true);
          }
          else
          {
            this.listener.onError(0, "Kết nối thất bại");
          }
        }
        catch(Throwable e)
        {
          e.printStackTrace();
          this.listener.onError(0, "Tìm một cửa ngõ mới không thành công! Hãy thử lại !");
        }

      }
    }
  }

  public final void handleResult(Packet packet)
  {
    // Any packet reaching this handler is reported as error -2 with its type in hex.
    this.listener.onError(-2, Integer.toHexString(packet.type));
  }

  public final void resetLayout()
  {
    this.statusView.resetLayout();
  }
}
