package com.melradex.workerfix;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Base of the tests that run the app's screens against the backend replacement: a new server a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AgainstBackend {

    protected Backend backend;

    @Before
    public void startServer() {
        backend = Screens.backend();
    }

    @After
    public void stopServer() {
        Screens.stop(backend);
    }
}
