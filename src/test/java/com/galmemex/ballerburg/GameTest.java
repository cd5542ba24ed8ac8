package com.galmemex.ballerburg;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.galmemex.ballerburg.core.GameScreenActor;
import com.galmemex.ballerburg.desktop.DesktopLauncher;
import com.galmemex.ballerburg.ui.BBLabel;
import com.galmemex.ballerburg.ui.BBScreen;
import com.galmemex.ballerburg.util.BBPreferences;
import com.galmemex.ballerburg.util.GameManager;
import org.junit.jupiter.api.BeforeAll;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the real game, started as DesktopLauncher starts it, in one window for all tests. Tests
 * act on the render thread through gl() and touch the screen through the input processor, as a
 * player's taps arrive.
 */
public abstract class GameTest {

    private static boolean started;

    @BeforeAll
    static void startGame() throws Exception {
        if (started) {
            return;
        }
        started = true;
        deleteRecursively(new File("target/test-prefs"));
        Thread thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(1280, 640);
            config.setResizable(false);
            config.disableAudio(true);
            config.setPreferencesConfig("target/test-prefs/", Files.FileType.Local);
            new Lwjgl3Application(new Game(new DesktopLauncher()), config);
        }, "game");
        thread.setDaemon(true);
        thread.start();
        long end = System.currentTimeMillis() + 60000;
        while (Gdx.app == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        waitUntil(() -> GameManager.getI().getScreenKey() == BBScreen.HOME_SCREEN);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Runs the code on the render thread after the current frame and returns its result.
     */
    protected static <T> T gl(Callable<T> callable) {
        CompletableFuture<T> future = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void gl(Runnable runnable) {
        gl(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Waits until the condition, checked on the render thread, holds; fails after 20 seconds.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (gl(condition)) {
                return;
            }
            sleep(50);
        }
        fail("condition not reached in time");
    }

    /**
     * Lets the game run for the given frames.
     */
    protected static void frames(int count) {
        for (int i = 0; i < count; i++) {
            gl(() -> null);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the home screen afresh, as leaving a game does.
     */
    protected static void goHome() {
        gl(() -> GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.HOME_SCREEN)));
        frames(2);
    }

    /**
     * Opens the game screen in the mode, as the castle picker's OK does, and waits for it.
     */
    protected static GameScreenActor openGame(int mode) {
        gl(() -> {
            GameManager.getI().getPref().setGameMode(mode);
            GameManager.getI().getGame().setScreen(new BBScreen(BBScreen.GAME_SCREEN));
        });
        return waitForGame();
    }

    /**
     * Waits until the game screen has dealt its first turn, after the loading box, and returns it.
     */
    protected static GameScreenActor waitForGame() {
        waitUntil(() -> GameManager.getI().getGameScreenActor() != null
                && (int) field(GameManager.getI().getGameScreenActor(), "numMove") > 0);
        return gl(() -> GameManager.getI().getGameScreenActor());
    }

    @SuppressWarnings("unchecked")
    protected static List<Stage> stages() {
        return (List<Stage>) field(GameManager.getI().getGame().getScreen(), "stages");
    }

    /**
     * Every actor of the current screen, in drawing order, that is of the type and passes the
     * test.
     */
    protected static <T extends Actor> List<T> findAll(Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Stage stage : stages()) {
            collect(stage.getRoot(), type, test, found);
        }
        return found;
    }

    private static <T extends Actor> void collect(Actor actor, Class<T> type, Predicate<T> test, List<T> found) {
        if (type.isInstance(actor) && test.test(type.cast(actor))) {
            found.add(type.cast(actor));
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                collect(child, type, test, found);
            }
        }
    }

    protected static boolean isShown(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (!a.isVisible()) {
                return false;
            }
        }
        return actor.getStage() != null;
    }

    /**
     * The shown label with exactly this text; fails if there is none.
     */
    protected static BBLabel label(String text) {
        List<BBLabel> labels = findAll(BBLabel.class, l -> text.equals(l.getText()) && isShown(l));
        if (labels.isEmpty()) {
            fail("no label shown with text " + text);
        }
        return labels.get(labels.size() - 1);
    }

    protected static String text(String key, String... values) {
        return GameManager.getI().getTranslator().getText(key, values);
    }

    /**
     * Taps the middle of the actor on the screen: touch down and up through the input processor.
     */
    protected static void tap(Actor actor) {
        tap(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /**
     * Taps the point of the actor, in its own coordinates, on the screen.
     */
    protected static void tap(Actor actor, float x, float y) {
        gl(() -> {
            Vector2 p = actor.localToScreenCoordinates(new Vector2(x, y));
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) p.x, (int) p.y, 0, 0);
            input.touchUp((int) p.x, (int) p.y, 0, 0);
        });
        frames(2);
    }

    /**
     * Taps the first shown label with the key's text: an item of an open menu.
     */
    protected static void tapItem(String key) {
        tap(gl(() -> findAll(BBLabel.class, l -> text(key).equals(l.getText()) && isShown(l)).get(0)));
    }

    protected static BBPreferences pref() {
        return GameManager.getI().getPref();
    }

    /**
     * Taps the shown label with the translated text of the key.
     */
    protected static void tapText(String key, String... values) {
        tap(gl(() -> label(text(key, values))));
    }

    protected static Object field(Object object, String name) {
        try {
            Class<?> type = object.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(object);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        throw new IllegalArgumentException(name);
    }
}
