package org.sytavik.wbpalmstar.widgetone.uex11324063.dto.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.SecDTO;

/**
 * The logged-in account. plate and category are comma-joined lists; secList is the user's
 * self-selected securities (never null, changed in place by its users).
 */
public class AccountDTO {

	private UserDTO			user;
	private String			avatar2;
	private String			nickName;
	private String			plate;
	private String			category;
	private List<SecDTO>	secList	= new ArrayList<SecDTO>();

	public UserDTO getUser() {
		return user;
	}

	public String getAvatar2() {
		return avatar2;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<SecDTO> getSecList() {
		return secList;
	}

	public void setSecList(List<SecDTO> secList) {
		this.secList = secList;
	}

	/**
	 * The securities of secList keyed by their id as text, built from the list on each call.
	 */
	public Map<String, SecDTO> getSecMap() {
		Map<String, SecDTO> secMap = new HashMap<String, SecDTO>();
		for (SecDTO sec : secList) {
			secMap.put(String.valueOf(sec.getId()), sec);
		}
		return secMap;
	}

}
