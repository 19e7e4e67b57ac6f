/*
 * Takes a Bluetooth GATT link through a fixed setup chain and then relays its events to a Parser.
 * A connect starts service discovery once. Discovery enables notifications on the card service if
 * present, otherwise on the sport service. A successful card descriptor write then enables sport
 * notifications, and a successful sport descriptor write creates the Parser and passes it to the
 * subclass through onSdkInitOver. The discovered services, the discovery guard and the parser are
 * shared by all callbacks, and a disconnect or error status resets the parser's command sender and
 * drops it.
 */
package com.drariro.air.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

public abstract class DrariroGattCallBack extends BluetoothGattCallback {
    /**
     * Stays null until the sport notification descriptor write succeeds, and is set back to null
     * on disconnect or error. Characteristic events that arrive while it is null are dropped.
     */
    private Parser parser;
    /**
     * Keeps repeated connected callbacks from starting a second discovery. It is cleared on
     * disconnect, on an error state and on failed discovery, but not on successful discovery.
     */
    private boolean inServiceSearch=false;
    private BluetoothGattService sportService;
    private BluetoothGattService cardService;
    private Context context;

    public DrariroGattCallBack(Context context) {
        this.context = context;
    }

    private void printLog(String message) {
        if (Parser.isDebug) {
            Log.w("PARSER", message);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (null != parser) {
            parser.onCharacteristicChanged(characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Only successful writes reach the parser; a failed write is just logged when debugging is
        // on.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (null != parser) {
                parser.onCharacteristicWrite(characteristic);
            }
        } else {
            printLog("onCharacteristicWrite Failed :" + characteristic.getUuid());
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            switch (newState) {
                case BluetoothGatt.STATE_CONNECTED:
                    // A second connected event during the same link does not call discoverServices
                    // again.
                    if (!inServiceSearch) {
                        inServiceSearch = true;
                        gatt.discoverServices();
                    }
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    inServiceSearch = false;
                    if (null != parser) {
                        // The command sender is reset before the parser reference is dropped, so
                        // it cannot keep state from the lost link.
                        parser.resetCmdSender();
                    }
                    parser = null;
                    break;
            }
        } else {//连接状态异常
            // Any non-success status is handled like a disconnect, whatever newState says.
            inServiceSearch = false;
            if (null != parser) {
                parser.resetCmdSender();
            }
            parser = null;
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Card notifications come first; their descriptor callback then starts the sport step.
            // If there is no sport service, the chain stops here and onSdkInitOver is never
            // called.
            if (descriptor.getCharacteristic().getUuid().equals(Parser.UUID_PAY_FFE2)) {
                //已经使能了NFC的Notification，继续使能运动Notification
                if (null != sportService) {
                    Parser.setCharacteristicNotificationForSport(gatt, sportService, true);
                }
            } else if (descriptor.getCharacteristic().getUuid().equals(Parser.UUID_AIR_DATA_FFF2)) {
                //手环运动UUID使能成功，则认为初始化完成，返回SDK可以操作手环的标志，之后可以进行手环的控制了。
                try {
                    // If creating the parser or the subclass callback throws, the link is
                    // disconnected rather than left half set up.
                    parser = Parser.getInstance(context, gatt);
                    onSdkInitOver(parser);
                } catch (Exception e) {
                    gatt.disconnect();
                    e.printStackTrace();
                }
            } else if (descriptor.getCharacteristic().getUuid().equals(Parser.UUID_AIR_DFU_1531)) {
                // DFU descriptor results are forwarded only after setup has produced a parser.
                if (null != parser) {
                    parser.onDescriptorWrite(descriptor);
                }
            }
            if (Parser.isDebug) {
                printLog("onDescriptorWrite Success :" + descriptor.getCharacteristic().getUuid());
            }
        } else {
            // Any failed descriptor write disconnects, so the setup chain cannot go on past a
            // failed step.
            gatt.disconnect();
            printLog("onDescriptorWrite Failed :" + descriptor.getCharacteristic().getUuid());
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            sportService = gatt.getService(Parser.UUID_AIR_DATA_FFF0);
            cardService = gatt.getService(Parser.UUID_PAY_SERVICE);
            // The card service wins when both exist; in that case sport notifications are enabled
            // later from onDescriptorWrite.
            if (null != cardService) {
                Parser.setCharacteristicNotificationForCard(gatt, cardService, true);
            } else if (null != sportService) {
                Parser.setCharacteristicNotificationForSport(gatt, sportService, true);
            } else {
                // With neither service present the device is treated as unsupported and
                // disconnected.
                gatt.disconnect();
                if (Parser.isDebug) {
                    printLog("Drariro BluetoothService Not Found");
                }
            }
        } else {
            gatt.disconnect();
            inServiceSearch = false;
            if (Parser.isDebug) {
                printLog("onServicesDiscovered Failed");
            }
        }
    }

    /**
     * Called once the sport notifications are enabled, with the parser that later characteristic
     * events go to.
     */
    public abstract void onSdkInitOver(Parser parser);
}
