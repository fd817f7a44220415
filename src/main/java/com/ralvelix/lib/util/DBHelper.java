/*
 * Gives one shared access point to stored sports-camera records, built from the application's DAO
 * session on the first create call and reused afterward. Methods forward to the camera DAO to
 * load, update, insert or delete records by entity or by string key. Scanned Wi-Fi networks are
 * matched by using the BSSID as the record key and then comparing SSIDs.
 */
package com.ralvelix.lib.util;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.ralvelix.lib.devicedao.DaoSession;
import com.ralvelix.lib.devicedao.SportsCamera;
import com.ralvelix.lib.devicedao.SportsCameraDao;
import com.welrira.CameraApplication;

import java.util.List;

public class DBHelper {

    private static DBHelper instance;
    private SportsCameraDao sportsCamDao;
    private DaoSession daoSession;

    private DBHelper(Context context) {
        daoSession = CameraApplication.getDaoSession(context);
        sportsCamDao = daoSession.getSportsCameraDao();
    }

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static DBHelper create(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    public void addCamera(SportsCamera sportsCamera) {
        // Loads every stored camera to test membership with contains, which depends on
        // SportsCamera's equals; a found camera is updated, otherwise it is inserted or replaced
        // by key.
        List<SportsCamera> listCamera = initCameraList();
        if (listCamera != null && listCamera.contains(sportsCamera)) {
            sportsCamDao.update(sportsCamera);
        } else {
            sportsCamDao.insertOrReplace(sportsCamera);
        }
    }

    public void deleteCamera(SportsCamera sportsCamera) {
        sportsCamDao.delete(sportsCamera);
    }

    public void deleteCamera(String id) {
        // A null id is ignored here, while deleteCameraByKey passes its key straight to the DAO.
        if (id != null) {
            sportsCamDao.deleteByKey(id);
        }
    }

    public void deleteCameraByKey(String key) {
        sportsCamDao.deleteByKey(key);
    }

    public SportsCamera getSportsCameraByKey(String key) {
        return sportsCamDao.load(key);
    }

    public List<SportsCamera> initCameraList() {
        return sportsCamDao.loadAll();
    }

    public boolean isMatchedCamera(ScanResult camera) {
        // A record found under the BSSID still needs its saved SSID to equal the scanned one, so
        // the same BSSID with a different SSID gives false.
        SportsCamera sportsCamera = sportsCamDao.load(camera.BSSID);
        if (sportsCamera != null) {
            return sportsCamera.getSsid().equals(camera.SSID);
        }
        return false;
    }

    public boolean isMatchedCamera(String key) {
        // True when any record exists under the key; no SSID is compared.
        if (sportsCamDao.load(key) != null) {
            return true;
        }
        return false;
    }

    public void updateCamera(SportsCamera sportsCamera) {
        sportsCamDao.update(sportsCamera);
    }
}
