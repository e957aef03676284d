package im.valmeno.dbmanager.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to the column {@link #name()}. In Kotlin a constructor property carries it on its
 * backing field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    /** The primary key; saveOrUpdate, findById, update and delete(entity) match rows on it. */
    boolean isId() default false;

    /**
     * Marks a secret value. It is stored as given: the whole database would be encrypted through
     * DbConfig's key, which Android's SQLite does not support (see DbManagerImpl).
     */
    boolean isEncrypt() default false;

    /** Columns that share a non-empty group name form one UNIQUE constraint together. */
    String unique() default "";
}
