package profile;

/**
 * Gender of the user profile; SkiDatabase stores it as the tags 0/1/2.
 */
public enum Gender {
    NOT_CHOSEN,
    MAN,
    WOMAN
}
