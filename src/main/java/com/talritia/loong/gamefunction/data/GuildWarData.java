/*
 * Holds one guild's record for a staged guild war: its ID, position index, name and value, plus a
 * pair of IDs for each round (top eight, top four, final, champion), each pair being a success ID
 * and a reserve-team ID. The identity fields and each round's pair are filled by separate loaders
 * from a DataInputStream, so callers pick the loader that matches the record that comes next. Each
 * loader reads a fixed sequence of values, which must match the order the sender wrote. The
 * getters and setters read and write the public fields directly.
 */
package com.talritia.loong.gamefunction.data;

import java.io.DataInputStream;

public class GuildWarData{
	public int guildId;
	public int guildPosIndex;
	public String guildName; 
	public long guildValue;
	/**
	 * 八强
	 */
	public int successEightID;	
	//备战队
	public int battleTeamEightID;
	
	/**
	 * 四强
	 */
	public int successFourID;
	
	//备战队
	public int battleTeamFourID;
	
	/**
	 * 决赛
	 */
	public int successTwoID;
	//备战队
	public int battleTeamTwoID;
	
	/**
	 * 冠军
	 */
	public int successChampionID;
	
	
	//备战队
	public int batteleTeamChampionID;
	
	
	
	/**
	 * Reads an int, an int, a modified-UTF-8 string and a long, in that order. Any read failure is
	 * caught and ignored. Fields read before the failure keep their new values, later fields keep
	 * their old ones, and the stream may be left part-way through the record.
	 */
	public void loadGuildInfo(DataInputStream dis){
		try{
			guildId=dis.readInt();
			guildPosIndex=dis.readInt();
			guildName=dis.readUTF();
			guildValue=dis.readLong();
		}catch(Exception e){
		}
	}
	
	public long getGuildValue() {
		return guildValue;
	}

	public void setGuildValue(long guildValue) {
		this.guildValue = guildValue;
	}
	
	public int getSuccessChampionID() {
		return successChampionID;
	}

	public void setSuccessChampionID(int successChampionID) {
		this.successChampionID = successChampionID;
	}
	public int getBatteleTeamChampionID() {
		return batteleTeamChampionID;
	}

	public void setBatteleTeamChampionID(int batteleTeamChampionID) {
		this.batteleTeamChampionID = batteleTeamChampionID;
	}
	/**
	 * Reads two ints: the champion success ID first, then the reserve-team ID. A failure is
	 * swallowed in the same way as in loadGuildInfo.
	 */
	public void loadGuildChampionInfo(DataInputStream dis){
		try{
			successChampionID=dis.readInt();
			batteleTeamChampionID=dis.readInt();
		}catch(Exception e){
		}
	}
	
	/**
	 * Same two-int layout as the champion loader, stored in the top-eight pair.
	 */
	public void loadGuildEightInfo(DataInputStream dis){
		try{
			successEightID=dis.readInt();
			battleTeamEightID=dis.readInt();
		}catch(Exception e){
		}
	}
	
	/**
	 * Same two-int layout, stored in the top-four pair.
	 */
	public void loadGuildFourInfo(DataInputStream dis){
		try{
			successFourID=dis.readInt();
			battleTeamFourID=dis.readInt();
		}catch(Exception e){
		}
	}
	
	/**
	 * Same two-int layout, stored in the final pair.
	 */
	public void loadGuildTwoInfo(DataInputStream dis){
		try{
			successTwoID=dis.readInt();
			battleTeamTwoID=dis.readInt();
		}catch(Exception e){
		}
	}
	
	public int getGuildId() {
		return guildId;
	}
	
	public void setGuildId(int guildId) {
		this.guildId = guildId;
	}
	public int getGuildPosIndex() {
		return guildPosIndex;
	}
	public void setGuildPosIndex(int guildPosIndex) {
		this.guildPosIndex = guildPosIndex;
	}
	public String getGuildName() {
		return guildName;
	}
	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}
	/**
	 * Reads the same field as getSuccessEightID, and setSuccessID writes that same field.
	 */
	public int getSuccessID() {
		return successEightID;
	}
	public void setSuccessID(int successID) {
		this.successEightID = successID;
	}
	public int getSuccessEightID() {
		return successEightID;
	}
	public void setSuccessEightID(int successEightID) {
		this.successEightID = successEightID;
	}
	public int getBattleTeamEightID() {
		return battleTeamEightID;
	}
	public void setBattleTeamEightID(int battleTeamEightID) {
		this.battleTeamEightID = battleTeamEightID;
	}
	public int getSuccessFourID() {
		return successFourID;
	}
	public void setSuccessFourID(int successFourID) {
		this.successFourID = successFourID;
	}
	public int getBattleTeamFourID() {
		return battleTeamFourID;
	}
	public void setBattleTeamFourID(int battleTeamFourID) {
		this.battleTeamFourID = battleTeamFourID;
	}
	public int getSuccessTwoID() {
		return successTwoID;
	}
	public void setSuccessTwoID(int successTwoID) {
		this.successTwoID = successTwoID;
	}
	public int getBattleTeamTwoID() {
		return battleTeamTwoID;
	} 
	public void setBattleTeamTwoID(int battleTeamTwoID) {
		this.battleTeamTwoID = battleTeamTwoID;
	}

}
