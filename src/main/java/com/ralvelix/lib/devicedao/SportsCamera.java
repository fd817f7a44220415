/*
 * Holds a camera's MAC address with an SSID and password, and treats two records as equal when
 * their MAC addresses match.
 */
package com.ralvelix.lib.devicedao;

public class SportsCamera {
    private String macAdress;
    private String ssid;
    private String password;
    
    public SportsCamera(){}
    
    public SportsCamera(String macAdress)
    {
    	this.macAdress = macAdress;
    }
    
    public SportsCamera(String macAdress, String ssid, String password)
    {
    	this.macAdress = macAdress;
    	this.ssid = ssid;
    	this.password = password;
    }
    
    public boolean equals(Object obj) 
    {
    	if(this == obj)
    	return true;
    	if(obj == null)
    	return false;
    	if(getClass() != obj.getClass())
    	return false;
    	SportsCamera sportsCam = (SportsCamera)obj;
    	// A record with a null MAC address equals no other record, not even another record with a
    	// null address; it equals only itself, through the identity check above.
    	if(this.macAdress == null)
    	return false;
    	else if(this.macAdress.equals(sportsCam.macAdress))
    	return true;
    	return false;
    }
    
    public String getMacAdress() {
        return macAdress;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    public int hashCode() {
    	if(this.macAdress == null){}
        // Every instance hashes to 31, which stays consistent with equals whatever the MAC address
        // is.
        return 31;
    }

    public void setMacAdress(String macAdress) {
        this.macAdress = macAdress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
