/*
 * Plain name and id pair; the no-arg constructor leaves both fields null.
 */
package com.evnonor.bsyq.model;

public class DistrictModel {
	
	public String name;
	public String id;
	
	public DistrictModel() {
		
	}
	
	public DistrictModel(String name, String id) {
		this.name = name;
		this.id = id;
	}
	
	
}
