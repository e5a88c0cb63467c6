package com.drarimex.contact2;

import static org.junit.Assert.assertTrue;

import com.drarimex.contact2.activity.MainActivity;

import org.junit.Test;

/** Sign-in: e-mail and phone, the password, the setup chain, then the main screen. */
public class SignInTest extends StandInTest {

    @Test
    public void passwordSignInReachesTheMainScreen() {
        MainActivity main = signIn("anna.novak@example.com", "+420601000001", "Anna#2024");
        waitFor("the welcome header", () -> texts(main).toString().contains("Anna"));
        show(main);
    }
}
