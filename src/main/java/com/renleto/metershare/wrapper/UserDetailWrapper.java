/*
 * Holds a ride member's name, age and sex as the ride detail lists them. Identity rests on the GCM
 * registration id alone, so lists and sets of members match by that id.
 */
package com.renleto.metershare.wrapper;

/** A ride member as the ride's details show it; two are equal when their registration ids are */
public class UserDetailWrapper {

	private String registrationId;
	private String firstName;
	private String lastName;
	private int age;
	private String sex;

	/**
	 * The no-argument constructor that Gson uses when reading a reply.
	 */
	public UserDetailWrapper() {
	}

	/**
	 * Builds a key-only instance. Since equality looks only at the id, it is enough to find or
	 * remove a full member in a list.
	 */
	public UserDetailWrapper(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UserDetailWrapper)) {
			return false;
		}
		String other = ((UserDetailWrapper) o).registrationId;
		// Two null ids count as equal, so two wrappers that both lack an id match.
		return registrationId == null ? other == null : registrationId.equals(other);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
		return registrationId == null ? 0 : registrationId.hashCode();
	}
}
