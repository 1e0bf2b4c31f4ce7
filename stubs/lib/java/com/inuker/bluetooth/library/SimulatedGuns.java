// Part of the BluetoothKit stand-in: the massage guns the simulated radio reaches (we have no real one).
package com.inuker.bluetooth.library;

import com.inuker.bluetooth.library.search.SearchResult;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each gun keeps the frames written to it (decrypted) and answers reads: the software revision characteristic
 * gives its version byte (49: frames come AES-encrypted with a zero key, 50: plain); any other read gives its
 * answer to the last frame. A poll frame (03 01 05 cnt) is answered with a 9-byte state frame, every byte XOR
 * 0x33: 03 05 cnt gear 00 00 00 00 00. Start (03 04 01 gear ..) and set-gear (03 04 04 gear ..) frames set the
 * gear, pause (03 01 02 cnt) and stop (03 01 03 cnt) set it to 0; other frames are echoed.
 */
public final class SimulatedGuns {

    private static final UUID SOFTWARE_REVISION = UUID.fromString("00002A28-0000-1000-8000-00805F9B34FB");
    private static final Map<String, Gun> GUNS = new LinkedHashMap<>();

    private static final class Gun {
        final String name;
        final int version;
        final List<byte[]> frames = new ArrayList<>();
        boolean powered = true;
        boolean connected;
        int gear;
        byte[] answer = {};

        Gun(String name, int version) {
            this.name = name;
            this.version = version;
        }
    }

    private SimulatedGuns() {
    }

    /** Adds a gun, switched on, not connected. */
    public static synchronized void add(String name, String mac, int softwareVersion) {
        GUNS.put(mac, new Gun(name, softwareVersion));
    }

    /** Switching a gun off drops its link at once. */
    public static synchronized void setPowered(String mac, boolean powered) {
        Gun gun = GUNS.get(mac);
        gun.powered = powered;
        gun.connected &= powered;
    }

    public static synchronized void reset() {
        GUNS.clear();
    }

    /** The frames the gun received, in order, decrypted. */
    public static synchronized List<byte[]> framesWritten(String mac) {
        Gun gun = GUNS.get(mac);
        return gun == null ? new ArrayList<>() : new ArrayList<>(gun.frames);
    }

    static synchronized List<SearchResult> powered() {
        List<SearchResult> found = new ArrayList<>();
        for (Map.Entry<String, Gun> entry : GUNS.entrySet()) {
            if (entry.getValue().powered) found.add(new SearchResult(entry.getValue().name, entry.getKey()));
        }
        return found;
    }

    /** Links a powered gun; false when it can't be reached. */
    static synchronized boolean connect(String mac) {
        Gun gun = GUNS.get(mac);
        if (gun == null || !gun.powered) return false;
        gun.connected = true;
        return true;
    }

    static synchronized void disconnect(String mac) {
        Gun gun = GUNS.get(mac);
        if (gun != null) gun.connected = false;
    }

    static synchronized boolean isConnected(String mac) {
        Gun gun = GUNS.get(mac);
        return gun != null && gun.connected;
    }

    /** Takes a written frame; false when not connected. */
    static synchronized boolean receive(String mac, byte[] frame) {
        Gun gun = GUNS.get(mac);
        if (gun == null || !gun.connected) return false;
        if (gun.version == 49 && frame.length == 16) {
            try {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
                frame = cipher.doFinal(frame);
            } catch (GeneralSecurityException e) {
                // not encrypted with the gun's key: taken as it came
            }
        }
        gun.frames.add(frame);
        boolean control = frame.length >= 4 && frame[0] == 3;
        if (control && frame[1] == 4 && (frame[2] == 1 || frame[2] == 4)) gun.gear = frame[3] & 0xFF;
        if (control && frame[1] == 1 && (frame[2] == 2 || frame[2] == 3)) gun.gear = 0;
        if (control && frame[1] == 1 && frame[2] == 5) {
            byte[] state = {3, 5, frame[3], (byte) gun.gear, 0, 0, 0, 0, 0};
            for (int i = 0; i < state.length; i++) state[i] ^= 0x33;
            gun.answer = state;
        } else {
            gun.answer = frame.clone();
        }
        return true;
    }

    /** What a read of this characteristic gives; null when not connected. */
    static synchronized byte[] read(String mac, UUID character) {
        Gun gun = GUNS.get(mac);
        if (gun == null || !gun.connected) return null;
        return SOFTWARE_REVISION.equals(character) ? new byte[]{(byte) gun.version} : gun.answer.clone();
    }
}
