/*
 * Empty class with no fields or methods; it carries no data.
 */
package jp.co.velralio.advop.cats.resources;

public class FeedExitPaperInfo {}
