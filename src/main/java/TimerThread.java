/*
 * Repeatedly sleeps for the delay in milliseconds, then sends an ActionEvent carrying the command
 * string to every chained listener, until stopped or, in one-shot mode, after the first event.
 * Listeners run on this thread.
 */
import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TimerThread extends Thread {
    private int delay;
    private ActionListener listener;
    private String command = "e";
    private volatile boolean running = true;
    private boolean oneShot = false;


    public TimerThread(int delay) {
        this.delay = delay;
    }

    public TimerThread(int delay, String command) {
        this.command = command;
        this.delay = delay;
    }

    public TimerThread(int delay, String command, boolean oneShot) {
        this.command = command;
        this.delay = delay;
        this.oneShot = oneShot;
    }

    public void run() {
        while (running) {
            try {
                // An interrupt ends the sleep early and is ignored, so the event then fires early.
                Thread.sleep(delay);
            } catch (Exception e) {}

            if (listener != null) {
                listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
            }

            if (oneShot) {
                running = false;
            }

            Thread.yield();
        }
    }

    /**
     * The loop ends only after the current sleep and event, so one more event may still fire.
     */
    public void stopTimer() {
        running = false;
    }

    public void addActionListener(ActionListener l) {
        listener = AWTEventMulticaster.add(listener, l);
    }

    public void removeActionListener(ActionListener l) {
        listener = AWTEventMulticaster.remove(listener, l);
    }

}
