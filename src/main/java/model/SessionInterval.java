package model;

/**
 * One interval of a session on the detail screen: a fast ride with its time, distance and speeds,
 * numbered in recording order and tagged with the session's name.
 */
public class SessionInterval {

    private int number;
    private String sessionName = "";
    private final long time;
    private final float distance;
    private final float topSpeed;
    private final float avgSpeed;

    public SessionInterval(long time, float distance, float topSpeed, float avgSpeed) {
        this.time = time;
        this.distance = distance;
        this.topSpeed = topSpeed;
        this.avgSpeed = avgSpeed;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public long getTime() {
        return time;
    }

    public float getDistance() {
        return distance;
    }

    public float getTopSpeed() {
        return topSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }
}
