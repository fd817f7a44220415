/*
 * Builds a greenDAO session around one SQLite database. It clones the configuration registered for
 * SportsCameraDao, so the shared map entry is not changed, and gives the clone an identity scope
 * of the requested type. It then creates the DAO from that clone and registers it for SportsCamera
 * entities.
 */
package com.ralvelix.lib.devicedao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession{

	private final SportsCameraDao sportsCameraDao;
	private final DaoConfig sportsCameraDaoConfig;
	
	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		this.sportsCameraDaoConfig = daoConfigMap.get(SportsCameraDao.class).clone();
		this.sportsCameraDaoConfig.initIdentityScope(type);
		
		this.sportsCameraDao = new SportsCameraDao(sportsCameraDaoConfig,this);
		registerDao(SportsCamera.class, sportsCameraDao);
	}
	
	public SportsCameraDao getSportsCameraDao(){
		return sportsCameraDao;
	}
	
	/**
	 * Empties only the identity scope cached for camera entities; rows in the database are not
	 * touched.
	 */
	public void clear(){
		sportsCameraDaoConfig.getIdentityScope().clear();
	}
}
