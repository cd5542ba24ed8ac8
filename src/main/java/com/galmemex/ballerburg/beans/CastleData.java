/*
 * Serializable holder for one castle's layout and stock. It holds positions and capacities for
 * several items, a list of gun positions, and plain counts, each read and written through
 * getter/setter pairs that do no checking.
 */
package com.galmemex.ballerburg.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes every field, so any non-null Position, Capacity or list element must
 * itself be Serializable or writing throws NotSerializableException. No serialVersionUID is
 * declared, so the runtime derives one from the class shape.
 */
public class CastleData implements Serializable {

	private Position kingPosition;
	private Position flagPosition;
	private Position bulletsPosition;
	private Capacity bulletsCapacity;
	private Position moneyPosition;
	private Capacity moneyCapacity;
	/**
	 * The counts are plain ints with no range checks, so nothing here stops negative values or
	 * keeps a count within its matching Capacity.
	 */
	private int numMoney;
	private int numGunpowder;
	private int numPeople;
	private int numBullets;

	private Position gunpowderPosition;
	private Capacity gunpowderCapacity;

	private List<Position> gunPositions;

	/**
	 * The list is stored by reference, not copied, so later changes the caller makes to it also
	 * show through getGunPositions.
	 */
	public void setGunPositions(List<Position> gunPositions) {
		this.gunPositions = gunPositions;
	}

	public List<Position> getGunPositions() {
		return gunPositions;
	}

	/**
	 * Object fields stay null and counts stay 0 until their setters are called, so readers must
	 * handle unset values.
	 */
	public Position getKingPosition() {
		return kingPosition;
	}

	public void setKingPosition(Position kingPosition) {
		this.kingPosition = kingPosition;
	}

	public Position getFlagPosition() {
		return flagPosition;
	}

	public void setFlagPosition(Position flagPosition) {
		this.flagPosition = flagPosition;
	}

	public Position getBulletsPosition() {
		return bulletsPosition;
	}

	public void setBulletsPosition(Position bulletsPosition) {
		this.bulletsPosition = bulletsPosition;
	}

	public Capacity getBulletsCapacity() {
		return bulletsCapacity;
	}

	public void setBulletsCapacity(Capacity bulletsCapacity) {
		this.bulletsCapacity = bulletsCapacity;
	}

	public Position getMoneyPosition() {
		return moneyPosition;
	}

	public void setMoneyPosition(Position moneyPosition) {
		this.moneyPosition = moneyPosition;
	}

	public Capacity getMoneyCapacity() {
		return moneyCapacity;
	}

	public void setMoneyCapacity(Capacity moneyCapacity) {
		this.moneyCapacity = moneyCapacity;
	}

	public Position getGunpowderPosition() {
		return gunpowderPosition;
	}

	public void setGunpowderPosition(Position gunpowderPosition) {
		this.gunpowderPosition = gunpowderPosition;
	}

	public Capacity getGunpowderCapacity() {
		return gunpowderCapacity;
	}

	public void setGunpowderCapacity(Capacity gunpowderCapacity) {
		this.gunpowderCapacity = gunpowderCapacity;
	}

	public int getNumMoney() {
		return numMoney;
	}

	public void setNumMoney(int numMoney) {
		this.numMoney = numMoney;
	}

	public int getNumGunpowder() {
		return numGunpowder;
	}

	public void setNumGunpowder(int numGunpowder) {
		this.numGunpowder = numGunpowder;
	}

	public int getNumPeople() {
		return numPeople;
	}

	public void setNumPeople(int numPeople) {
		this.numPeople = numPeople;
	}

	public int getNumBullets() {
		return numBullets;
	}

	public void setNumBullets(int numBullets) {
		this.numBullets = numBullets;
	}
}
