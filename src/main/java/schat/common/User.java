package schat.common;

import java.io.Serializable;

/**
 * A chat user as the server names it: an id and a name. Lists show the name.
 */
public class User implements Serializable {
	private Integer id;
	private String name;
	
	public User(Integer id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String toString() {
		return name;
	}
}
