/*
 * Holds a user's account data (creation time, email, first name, surname, uid) with getters and
 * setters, plus helpers that build a display name and check that every text field is filled. The
 * empty constructor leaves the strings null and createdAt at 0.
 */
package lanmelia.ignrando.auth;

/**
 * Simple user for FirebaseAuth
 */
public class FirebaseAuthUser {



    private long    createdAt;
    private String  email;
    private String  firstname;
    private String  surname;
    private String  uid;

    public FirebaseAuthUser() {
    }

    public FirebaseAuthUser(long createdAt, String email, String firstname, String surname, String uid) {
        this.createdAt = createdAt;
        this.email = email;
        this.firstname = firstname;
        this.surname = surname;
        this.uid = uid;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }

    public String getUid() {
        return uid;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    // Helper methods
    public String getFullName() {
        // Skips null or empty parts and adds the space only between two present parts: firstname
        // "Jean" with an empty surname gives "Jean", and with both missing the result is "".
        StringBuilder fullName = new StringBuilder();
        if (firstname != null && !firstname.isEmpty()) {
            fullName.append(firstname);
        }
        if (surname != null && !surname.isEmpty()) {
            if (fullName.length() > 0) {
                fullName.append(" ");
            }
            fullName.append(surname);
        }
        return fullName.toString();
    }

    public boolean hasCompleteProfile() {
        // createdAt is not checked, so a user whose createdAt is 0 still counts as complete when
        // all four strings are non-empty.
        return firstname != null && !firstname.isEmpty() &&
                surname != null && !surname.isEmpty() &&
                email != null && !email.isEmpty() &&
                uid != null && !uid.isEmpty();
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside the quotes.
        return "FirebaseAuthUser{" +
                "createdAt=" + createdAt +
                ", email='" + email + '\'' +
                ", firstname='" + firstname + '\'' +
                ", surname='" + surname + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
