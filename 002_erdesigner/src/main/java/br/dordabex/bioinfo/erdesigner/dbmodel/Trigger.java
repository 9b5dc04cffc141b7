/*
 * Holds a database trigger as a mutable model object: the table it belongs to, when it fires,
 * which events fire it, whether it runs per row or per statement, its body text and an enabled
 * flag. Every setter and addEvent returns the same instance, so calls can be chained in any order.
 */
package br.dordabex.bioinfo.erdesigner.dbmodel;

import java.util.EnumSet;
import java.util.Set;

public class Trigger extends DatabaseObject<Trigger> {
    private Table table;
    private TriggerTiming timing;
    /**
     * EnumSet keeps each event once and iterates in declaration order (INSERT, UPDATE, DELETE,
     * TRUNCATE), so adding UPDATE twice leaves one entry.
     */
    private final Set<TriggerEvent> events = EnumSet.noneOf(TriggerEvent.class);
    /**
     * New triggers start at row level and enabled; table, timing and body stay null until set.
     */
    private TriggerLevel level = TriggerLevel.ROW;
    private String body;
    private boolean enabled = true;

    public Trigger() {
    }

    public Trigger(String name) {
        super(name);
    }

    public Table getTable() {
        return table;
    }

    public Trigger setTable(Table table) {
        this.table = table;
        return this;
    }

    public TriggerTiming getTiming() {
        return timing;
    }

    public Trigger setTiming(TriggerTiming timing) {
        this.timing = timing;
        return this;
    }

    public Set<TriggerEvent> getEvents() {
        return events;
    }

    public Trigger addEvent(TriggerEvent event) {
        events.add(event);
        return this;
    }

    public TriggerLevel getLevel() {
        return level;
    }

    public Trigger setLevel(TriggerLevel level) {
        this.level = level;
        return this;
    }

    public String getBody() {
        return body;
    }

    public Trigger setBody(String body) {
        this.body = body;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Trigger setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
