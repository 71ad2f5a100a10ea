/*
 * Plays one or more pooled particle effects at the actor's own position and cleans up once they
 * finish. act moves and updates each effect. When every effect reports complete, act returns the
 * effects to their pools and removes the actor, and remove hands the actor back to the pool it
 * came from. obtain takes an actor from the shared libGDX pool and resets its state.
 */
package com.dratanor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pools;

public class ParticleEffectActor extends Actor
{
	ParticleEffectPool.PooledEffect[] effects;
	boolean isCompleted;
	private com.badlogic.gdx.utils.Pool<ParticleEffectActor> pool;
	
	public ParticleEffectActor setEffect(ParticleEffectPool.PooledEffect ... effects) {
		this.effects = effects;
		return this;
	}
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		// A completed actor draws nothing, because its effects have already been freed.
		if(isCompleted)
			return;
		
		float color = batch.getPackedColor();
		
		batch.setColor(getColor());
		for(ParticleEffectPool.PooledEffect effect : effects)
			effect.draw(batch);
		
		batch.setPackedColor(color);
	}

	@Override
	public void act(float delta) 
	{
		super.act(delta);
		
		if(isCompleted)
			return;
        
		// The flag is first set to complete, then cleared if any effect is still running.
		isCompleted = true;
		
        for(ParticleEffectPool.PooledEffect effect : effects)
        {
        	// Positioning each effect before its update makes it follow the actor when the actor
        	// moves.
        	effect.setPosition(getX(), getY());
        	effect.update(delta);
        	if(!effect.isComplete())
        		isCompleted = false;
        }
		
        if(isCompleted)
        {
        	for(ParticleEffectPool.PooledEffect effect : effects)
        		effect.free();
        	remove();
        }
	}
	
	@Override
	public boolean remove() 
	{
		boolean result = super.remove();
		
		if(result)
		{
			if(pool != null)
			{
				pool.free(this);
				// Nulling the pool means a second remove cannot free this actor twice. An actor
				// built without obtain() has no pool and is not recycled.
				pool = null;
			}
		}
		
		return result;
	}
	
	public static ParticleEffectActor obtain(ParticleEffectPool.PooledEffect effect)
	{
		com.badlogic.gdx.utils.Pool<ParticleEffectActor> pool = Pools.get(ParticleEffectActor.class);
		ParticleEffectActor actor = pool.obtain().setEffect(effect);
		actor.pool = pool;
		// A recycled actor keeps its completed flag and any actions from its last use, so both are
		// reset here.
		actor.isCompleted = false;
		actor.clearActions();
		
		return actor;
	}
}
