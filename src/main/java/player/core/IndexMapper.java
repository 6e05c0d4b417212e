/*
 * Maps one int index to another; implementations define the mapping.
 */
package player.core;

public interface IndexMapper {
    int mapIndex(int index);
}
