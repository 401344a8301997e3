/*
 * Stand-in for the chart library's gesture recognizer (the library is served by no registry).
 */
package app.input;

public class GestureRecognizer implements GestureService
{
}
