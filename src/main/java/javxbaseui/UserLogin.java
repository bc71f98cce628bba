package javxbaseui;

/** Receives the answer of the login box. */
public interface UserLogin {
	void setLogin(String user, String password, boolean changePassword);
}
