package app.holder;

/**
 * Hält eine statisch zugängliche Instanz.
 */
public abstract class AppHolder
{
  public static AppHolder instance;
}
