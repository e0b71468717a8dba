/*
 * A named recipient whose identity is its email hash alone.
 */
package com.lormevio.notate.model;

import com.lormevio.notate.service.ews.sharing.EmailHash;
import com.lormevio.notate.service.sync.i.IRecipient;

import java.io.Serializable;

public class Person implements IRecipient, Serializable {

	private String name;
	private EmailHash email;
			
	public Person(String name, EmailHash email) {
		this.name = name;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public EmailHash getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Person person = (Person) o;

		// True when both emails are null or both are equal; the name plays no part.
		return !(email != null ? !email.equals(person.email) : person.email != null);

	}

	@Override
	public int hashCode() {
		// Uses only the email, matching equals, so two people with different names and the same
		// email count as one in hash sets and maps.
		return email != null ? email.hashCode() : 0;
	}
}
