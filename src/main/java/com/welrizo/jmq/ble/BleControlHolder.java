/*
 * Builds short command frames for the massage device, each ending in a rolling counter byte, and
 * queues them, encrypting first with AES when the stored preference asks for it. The 200 ms loop
 * started by startPullData takes at most one frame per tick, writes it to the control
 * characteristic of the stored MAC and, after a successful write, reads the data characteristic
 * into the caller's callback. Connecting is separate: it writes a single 0x55 byte and then reads
 * the reply. Queued frames go out only while the loop runs.
 */
package com.welrizo.jmq.ble;

import android.text.TextUtils;

import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.welrizo.jmq.constants.BleModel;
import com.welrizo.jmq.constants.Constants;
import com.welrizo.jmq.utils.AESTool;
import com.welrizo.jmq.utils.AppPreferences;
import com.welrizo.jmq.utils.BleLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class BleControlHolder {


    /**
     * Frames wait here until the polling loop in startPullData takes them. The loop removes at
     * most one frame per tick. The queue is thread-safe, as the screens add while that loop polls.
     */
    public static Queue<byte[]> queue = new ConcurrentLinkedQueue<>();


    /**
     * Frames are 0x03, 1, a sub-command byte and the counter; any other model returns the empty
     * array. The class lock it shares with the other frame builders keeps counter steps from
     * interleaving.
     */
    private static synchronized byte[] controlCommand(BleModel bleModel) {
        byte output[] = new byte[]{};
        switch (bleModel) {
            case PAUSE:
                output = new byte[]{0x03, 1, 2, (byte) nextCnt()};
                break;

            case STOP:
                output = new byte[]{0x03, 1, 3, (byte) nextCnt()};
                break;

            case SEARCH:
                output = new byte[]{0x03, 1, 5, (byte) nextCnt()};
                break;

        }
        return output;
    }

    /**
     * Holds the subscription from the latest startPullData call, set in onSubscribe; null until
     * the loop has started once.
     */
    private static Disposable disposable;

    /**
     * Stops the polling loop but leaves queued frames in place, so they go out if startPullData is
     * called again; does nothing before the first start.
     */
    public static void cancelReadQueue() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * With AES on, only the encrypted bytes are queued, and a null result from encrypt drops the
     * frame; without it, a null frame is skipped and anything else is queued as is.
     */
    private static void addDataToQueue(byte[] data) {
        BleLog.dispHexBytesLog("\u52a0\u5bc6\u524d\uff1a\u53d1\u9001\u7684", data);
        if (AppPreferences.Companion.isAESUsed()) {
            byte[] encData = AESTool.encrypt(data);
            if (encData != null) {
                queue.add(encData);
                BleLog.dispHexBytesLog("\u52a0\u5bc6\u540e\uff1a\u53d1\u9001\u7684", encData);
            }
        } else {
            if (data != null) {
                queue.add(data);
            }
        }
    }


    /**
     * 每200毫秒从队列中取数据发送
     */
    public static void startPullData(BleReadResponse writeRsp) {

        // The first tick fires at once, then every 200 ms on the io scheduler. Writes and reads
        // complete asynchronously, so a later tick can send the next frame before the previous
        // reply arrives.
        Observable.interval(0, 200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Observer<Long>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                if (!queue.isEmpty()) {
                    // The frame leaves the queue here, before the write; a failed write or read is
                    // not retried and the frame is lost.
                    byte[] data = queue.poll();
                    if (data != null) {
                        BleControlManager.getInstance().write(
                                AppPreferences.Companion.getMachineMac(),
                                Constants.SERVICE_UUID_JMQ,
                                Constants.SERVICE_UUID_JMQ_CONTROL_COMMAND,
                                data, new BleWriteResponse() {
                                    @Override
                                    public void onResponse(int code) {
                                        if (code == 0) {
                                            BleControlManager.getInstance().read(
                                                    AppPreferences.Companion.getMachineMac(),
                                                    Constants.SERVICE_UUID_JMQ,
                                                    Constants.SERVICE_UUID_JMQ_READ_DATA,
                                                    (readCode, readData) -> {
                                                // Only successful reads reach the caller, so a
                                                // failed read gives the callback no signal.
                                                if (readCode == 0) {
                                                    writeRsp.onResponse(readCode, readData);
                                                    BleLog.dispHexBytesLog("onReadSuccess", readData);
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // After either terminal callback, sending resumes only if startPullData is called
                // again.
                disposable.dispose();
            }

            @Override
            public void onComplete() {
                disposable.dispose();
            }
        });
    }


    public static void connectBleWithMac(BleReadResponse read) {
        String mac = AppPreferences.Companion.getMachineMac();
        if (!TextUtils.isEmpty(mac)) {
            // Nothing happens when no MAC is stored. The handshake reads the MAC from preferences
            // again rather than reusing the local value.
            BleControlManager.getInstance().connect(mac, (code, profile) -> {
                if (code == 0) {
                    //send 0x55 to write command
                    sendConnectByte(AppPreferences.Companion.getMachineMac(), read);
                }
            });
        }
    }

    /**
     * The handshake byte goes to the write-command characteristic, not the control characteristic
     * the queue uses, and skips both the queue and AES. The read afterwards uses the stored MAC,
     * and its result reaches the callback only on success.
     */
    private static void sendConnectByte(String mac, BleReadResponse read) {
        byte[] connectByte = {0x55};
        if (!mac.isEmpty()) {
            BleControlManager.getInstance().write(
                    mac,
                    Constants.SERVICE_UUID_JMQ,
                    Constants.SERVICE_UUID_JMQ_WRITE_COMMAND, connectByte,
                    new BleWriteResponse() {
                        @Override
                        public void onResponse(int writeCode) {
                            if (writeCode == 0) {
                                //write success
                                //then read
                                BleControlManager.getInstance().read(
                                        AppPreferences.Companion.getMachineMac(),
                                        Constants.SERVICE_UUID_JMQ,
                                        Constants.SERVICE_UUID_JMQ_READ_DATA,
                                        (code, data) -> {
                                    if (code == 0) {
                                        //read success
                                        read.onResponse(code, data);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    public static void disconnectBle(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            BleControlManager.getInstance().disconnect(mac);
        }
    }

    /**
     * read jmq software version
     *
     * @param mac  given mac address
     * @param read response
     */

    public static void readJMQSoftwareVersion(String mac, BleReadResponse read) {
        // Reads the device-information service directly, outside the queue and without encryption;
        // the callback receives every result, failed ones included.
        BleControlManager.getInstance().read(mac, Constants.SERVICE_UUID_DEVICE_INFO,
                Constants.SERVICE_UUID_DEVICE_SOFTWARE_VERSION_CHARACTER, read);
    }


    private static synchronized byte[] getQueryFactoryInfoCommand() {
        return new byte[]{0x01, 0, (byte) nextCnt()};
    }


    private static synchronized byte[] getQueryDeviceInfoCommand() {
        return new byte[]{0x02, 0x00, (byte) nextCnt()};
    }


    /**
     * Gear keeps its low 8 bits; length is split big-endian, since / binds tighter than &. For
     * length 300: 300 / 256 = 1 and 300 % 256 = 44, giving 0x01 and 0x2C. Above 65535 the high
     * bits are lost: 70000 / 256 = 273, masked to 17.
     */
    private static synchronized byte[] startMassage(int gear, int length) {
        return new byte[]{0x03, 0x04, 0x01,
                (byte) (gear & 0xFF),
                (byte) (length / 256 & 0xFF),
                (byte) (length % 256 & 0xFF),
                (byte) nextCnt()};

    }

    /**
     * Same seven-byte layout as startMassage, with sub-command 0x04 and the position split into
     * high and low bytes.
     */
    private static synchronized byte[] setMassageGearPosition(int gear, int position) {
        return new byte[]{0x03, 0x04, 0x04,
                (byte) (gear & 0xFF),
                (byte) (position / 256 & 0xFF),
                (byte) (position % 256 & 0xFF),
                (byte) nextCnt()};
    }


    private static int mCurrentCnt = 0x0;

    public static String getConnectedBleDevice() {
        return null;
    }

    /**
     * Returns the current value, then advances; after returning 200 the counter is 201, which
     * resets it to 0, so values run 0 to 200. It has no lock of its own and relies on each caller
     * being a synchronized static method of this class.
     */
    private static int nextCnt() {
        int currentCnt = mCurrentCnt;
        mCurrentCnt = mCurrentCnt + 1;
        if (mCurrentCnt > 200) {
            mCurrentCnt = 0;
        }
        return currentCnt;
    }

    /**
     * query device info
     */

    public static void readDeviceInfo() {
        addDataToQueue(getQueryDeviceInfoCommand());
    }


    /**
     * query factory info
     */


    public static void readFactoryInfo() {
        addDataToQueue(getQueryFactoryInfoCommand());
    }


    /**
     * The public senders only enqueue; nothing is written until the polling loop picks the frame
     * up.
     */
    public static void startMassageHolder(int gear, int length) {
        addDataToQueue(startMassage(gear, length));
    }


    public static void setMassageLevel(int gear, int length) {
        addDataToQueue(setMassageGearPosition(gear, length));
    }


    public static void sendStop() {
        addDataToQueue(controlCommand(BleModel.STOP));
    }


    public static void sendPause() {
        addDataToQueue(controlCommand(BleModel.PAUSE));
    }


    public static void sendSearch() {
        addDataToQueue(controlCommand(BleModel.SEARCH));
    }

}
