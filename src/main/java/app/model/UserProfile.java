/*
 * Holds the user's profile values. They are set once through a constructor and read through
 * getters, and no setter is present, so a changed profile means building a new instance. The empty
 * constructor leaves every text field and the birthday null, and height and weight 0. Only the
 * gender is set, to its not-chosen value.
 */
package app.model;

import java.util.Date;

import profile.Gender;

/**
 * The user's profile, stored as the single row of the "profile" table.
 */
public class UserProfile {

    // Variables

    private String profileImagePath;
    private String nickname;
    private String email;
    private String firstName;
    private String lastName;
    private String city;
    private String state;
    /**
     * Only the empty constructor keeps this default; the full constructor overwrites it with
     * whatever gender it is given, including null.
     */
    private Gender gender = Gender.NOT_CHOSEN;
    /** Null when no birthday is set. */
    private Date birthday;
    private float height;
    private float weight;

    // Constructors

    /** Empty profile */
    public UserProfile() {
    }

    /**
     * Takes every field in declaration order and stores each one as given, with no checks or
     * conversion.
     */
    public UserProfile(String profileImagePath, String nickname, String email, String firstName,
                       String lastName, String city, String state, Gender gender, Date birthday,
                       float height, float weight) {
        this.profileImagePath = profileImagePath;
        this.nickname = nickname;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.city = city;
        this.state = state;
        this.gender = gender;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
    }

    // Getters

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public Gender getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public float getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    /** The profile table has no club column, so there is never a club. */
    public String getClub() {
        return null;
    }
}
