/*
 * Adds nothing to HScreenConfigTemplate; HBackgroundConfiguration keeps one as its template.
 */
package org.havi.ui;

public class HBackgroundConfigTemplate extends HScreenConfigTemplate
{
}
