/*
 * Empty link in the inheritance chain between ConstrainedSequenceUtils and CollectionSequences.
 */
package v4;

abstract class SequenceOperations extends ConstrainedSequenceUtils
{
}
